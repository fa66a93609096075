/*
 * CacheStore backed by Redis through a Jedis pooled client, with each method mapping to one Redis
 * command. Hash values are stored as decimal strings and converted to and from Integer.
 */
package zx;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPooled;

// Redis 缓存客户端
public class RedisCache implements CacheStore {

    // Jedis 连接池
    @Getter
    private final JedisPooled jedis;

    private RedisCache(JedisPooled jedis) {
        this.jedis = jedis;
    }

    // 连接 host:port 或 redis:// 地址
    public static RedisCache connect(String address) {
        return new RedisCache(pool(address));
    }

    private static JedisPooled pool(String address) {
        // An address containing :// is parsed as a URI, which can also carry credentials and a
        // database number. Any other address is read as host:port.
        return address.contains("://") ? new JedisPooled(URI.create(address)) : new JedisPooled(HostAndPort.from(address));
    }

    // 读取
    @Override
    public String get(String id) {
        return jedis.get(id);
    }

    // 写入，minutes 为 null 或 0 时不过期
    @Override
    public void set(String id, String value, Integer minutes) {
        if (minutes == null || minutes == 0) {
            jedis.set(id, value);
        } else {
            // SETEX takes seconds, so 5 minutes gives 300.
            jedis.setex(id, minutes * 60L, value);
        }
    }

    // 删除
    @Override
    public void remove(String id) {
        jedis.del(id);
    }

    // 关闭连接
    @Override
    public void close() {
        jedis.close();
    }

    @Override
    public void increase(String id) {
        jedis.incr(id);
    }

    @Override
    public void decrease(String id) {
        jedis.decr(id);
    }

    @Override
    public long hashSet(String id, String prop, int number) {
        // Returns the number of new fields: 1 when prop was added, 0 when an existing value was
        // overwritten.
        return jedis.hset(id, prop, String.valueOf(number));
    }

    @Override
    public void hashSet(String id, Map<String, Integer> data) {
        Map<String, String> values = new HashMap<>();
        data.forEach((k, v) -> values.put(k, String.valueOf(v)));
        jedis.hset(id, values);
    }

    @Override
    public Map<String, Integer> hashGet(String id) {
        Map<String, Integer> result = new HashMap<>();
        // Integer.parseInt throws if a field holds text that is not an integer. A missing key
        // gives an empty map.
        jedis.hgetAll(id).forEach((k, v) -> result.put(k, Integer.parseInt(v)));
        return result;
    }
}
