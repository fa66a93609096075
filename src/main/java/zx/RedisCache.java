package zx;

import java.net.URI;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPooled;

// Redis 缓存客户端
public class RedisCache {

    protected final JedisPooled jedis;

    protected RedisCache(JedisPooled jedis) {
        this.jedis = jedis;
    }

    // 连接 host:port 或 redis:// 地址
    public static RedisCache connect(String address) {
        return new RedisCache(pool(address));
    }

    static JedisPooled pool(String address) {
        return address.contains("://") ? new JedisPooled(URI.create(address)) : new JedisPooled(HostAndPort.from(address));
    }

    // 读取
    public String get(String id) {
        return jedis.get(id);
    }

    // 写入，minutes 为 null 或 0 时不过期
    public void set(String id, String value, Integer minutes) {
        if (minutes == null || minutes == 0) {
            jedis.set(id, value);
        } else {
            jedis.setex(id, minutes * 60L, value);
        }
    }

    // 删除
    public void remove(String id) {
        jedis.del(id);
    }

    // 关闭连接
    public void close() {
        jedis.close();
    }
}
