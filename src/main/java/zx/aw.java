package zx;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.JedisPooled;

// Redis 缓存实现
public class aw extends RedisCache implements av {

    private aw(JedisPooled jedis) {
        super(jedis);
    }

    // 连接
    public static aw f(String address) {
        return new aw(pool(address));
    }

    // Jedis 连接池
    public JedisPooled b() {
        return jedis;
    }

    @Override
    public void a() {
        close();
    }

    @Override
    public void a(String id) {
        remove(id);
    }

    @Override
    public String c(String id) {
        return get(id);
    }

    @Override
    public void a(String id, String value, Integer minutes) {
        set(id, value, minutes);
    }

    @Override
    public void d(String id) {
        jedis.incr(id);
    }

    @Override
    public void e(String id) {
        jedis.decr(id);
    }

    @Override
    public long a(String id, String prop, int number) {
        return jedis.hset(id, prop, String.valueOf(number));
    }

    @Override
    public void a(String id, Map<String, Integer> data) {
        Map<String, String> values = new HashMap<>();
        data.forEach((k, v) -> values.put(k, String.valueOf(v)));
        jedis.hset(id, values);
    }

    @Override
    public Map<String, Integer> b(String id) {
        Map<String, Integer> result = new HashMap<>();
        jedis.hgetAll(id).forEach((k, v) -> result.put(k, Integer.parseInt(v)));
        return result;
    }
}
