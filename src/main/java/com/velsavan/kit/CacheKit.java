/*
 * Wraps one process-wide cache store behind static methods, using a Redis-backed store when the
 * redisAddress setting is non-empty and an in-memory LocalCache otherwise. init() must run first,
 * because nearly every method delegates to the cache field it assigns, and close() releases that
 * same store. Strings are stored as they are and other objects as JSON text, and the typed getters
 * parse that JSON back with JsonKit.
 */
package com.velsavan.kit;

import java.util.Map;

import redis.clients.jedis.JedisPooled;

import zx.CacheStore;
import zx.LocalCache;
import zx.RedisCache;
import zx.Settings;

/**
 * 缓存 工具类
 *
 */
public final class CacheKit {


    private static CacheStore cache = null;
    private static JedisPooled jedis = null;

    public static JedisPooled getJedis() {
        return jedis;
    }

    /**
     * 初始化
     */
    public static void init() {
        String addr = Settings.getProperty("redisAddress");
        if (StringKit.isNotEmpty(addr)) {
            cache = RedisCache.connect(addr);
            // Only the Redis branch sets jedis, so with the local cache getJedis() returns null.
            jedis = ((RedisCache) cache).getJedis();
        } else {
            cache = new LocalCache(4, 100000);
        }
    }

    public static void close() {
        cache.close();
    }

    /**
     * 是否存在缓存
     *
     * @param cacheId
     * @return
     */
    public static boolean has(String cacheId) {
        // Presence means a non-empty stored value, so a key holding empty text reports false.
        String value = CacheKit.get(cacheId);
        return StringKit.isNotEmpty(value);
    }

    /**
     * cacheId 自增1
     *
     * @param cacheId
     */
    public static void increase(String cacheId) {
        cache.increase(cacheId);
    }

    /**
     * cacheId自减1
     *
     * @param cacheId
     */
    public static void decrease(String cacheId) {
        cache.decrease(cacheId);
    }


    /**
     * 存入Hash
     *
     * @param cacheId
     * @param prop
     * @param number
     */
    public static long hashSet(String cacheId, String prop, int number) {
        return cache.hashSet(cacheId, prop, number);
    }


    /**
     * 存入Hash
     *
     * @param cacheId
     * @param data
     */
    public static void hashSet(String cacheId, Map<String, Integer> data) {
        cache.hashSet(cacheId, data);
    }

    /**
     * 取缓存
     *
     * @param cacheId
     * @return
     */
    public static String get(String cacheId) {
        // A null or empty id returns null before the store is touched.
        if (StringKit.isEmpty(cacheId)) {
            return null;
        }
        return cache.get(cacheId);

    }

    /**
     * 取缓存
     *
     * @param cacheId
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T get(String cacheId, Class<T> clazz) {
        String data = get(cacheId);
        // Missing or empty values give null instead of reaching the JSON parser.
        if (StringKit.isEmpty(data)) {
            return null;
        }
        return JsonKit.parse(data, clazz);
    }

    /**
     * 存缓存
     *
     * @param cacheId
     * @param data
     */
    public static void set(String cacheId, Object data) {
        String json;
        // Strings go in unchanged so they are not wrapped in JSON quotes.
        if (data instanceof String) {
            json = data.toString();
        } else {
            json = JsonKit.stringify(data);
        }

        // Stored with 0 minutes (no expiry), the same as set(cacheId, data, 0).
        cache.set(cacheId, json, 0);
    }

    /**
     * 存缓存:使用缓存管理器
     *
     * @param cacheId
     * @param data
     * @param minutes
     */
    public static void set(String cacheId, Object data, Integer minutes) {
        // A null payload stores nothing, leaving any earlier value under cacheId in place.
        if (data == null) {
            return;
        }
        String json;
        if (data instanceof String) {
            json = data.toString();
        } else {
            json = JsonKit.stringify(data);
        }
        cache.set(cacheId, json, minutes);
    }

    public static Map<String, Integer> hashGet(String cacheId) {
        return cache.hashGet(cacheId);
    }


    public static Integer hashGet(String cacheId, String prop) {
        Map<String, Integer> results = hashGet(cacheId);
        // An absent field reads as 0, so callers cannot tell it apart from a stored zero.
        if (results.containsKey(prop)) {
            return results.get(prop);
        }
        return 0;

    }

    /**
     * 删除缓存
     *
     * @param cacheId
     */
    public static void remove(String cacheId) {
        cache.remove(cacheId);
    }

    /**
     * 取缓存,并清理
     *
     * @param cacheId
     * @return
     */
    public static String getWithClean(String cacheId) {
        // Reads and then removes, so a second call for the same id returns null.
        String json = get(cacheId);
        if (json == null) return null;
        remove(cacheId);
        return json;
    }

    /**
     * 取缓存
     *
     * @param cacheId
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> T getWithClean(String cacheId, Class<T> classOfT) {
        String json = getWithClean(cacheId);
        // Parsing happens only when a value was present; otherwise null is returned.
        if (json == null) return null;
        return JsonKit.parse(json, classOfT);
    }

}
