/*
 * Two-level string cache: an in-process LocalCache in front of an optional Redis client whose
 * address comes from the redisAddress setting. Reads try the local level first and copy Redis hits
 * back into it; writes and removals go to both levels. Every Redis access first calls init, which
 * connects at most once and afterwards only reports whether a client exists. Objects are stored as
 * JSON from JsonKit.stringify and read back with JsonKit.parse.
 */
package com.velsavan.kit;

import zx.LocalCache;
import zx.RedisCache;
import zx.Settings;

/**
 * @apiNote: 多级缓存
 */
public class MultiCacheKit {

    /**
     * A local entry lives this long at most: set gives it the caller's minutes when they are
     * fewer. The Redis entry gets the caller's minutes.
     */
    private static final Integer LOCAL_EXPIRE_MINUTES = 30;

    private static final LocalCache localCache = new LocalCache(5, 100000);

    private static RedisCache redisCache = null;

    /**
     * Set before connecting and never reset, so the redisAddress setting is read only on the first
     * init call.
     */
    private static Boolean initialized = false;

    /**
     * 初始化
     */
    public static synchronized boolean init() {
        // Later calls report true only if the first call created a client; with no address
        // configured, every call returns false and only the local level is used.
        if (initialized) {
            if (redisCache == null) {
                return false;
            }
            return true;
        }

        initialized = true;
        String address = Settings.getProperty("redisAddress");
        if (StringKit.isNotEmpty(address)) {
            redisCache = RedisCache.connect(address);

            return true;
        }
        return false;
    }

    /**
     * 释放缓存资源
     */
    public static void close() {
        localCache.clear();
        if (init()) {
            redisCache.close();
        }
    }

    /**
     * 获取缓存
     */
    public static String get(String cacheId) {
        if (StringKit.isEmpty(cacheId)) {
            return null;
        }

        String data;
        // An empty string from the local level counts as a miss, the same as null.
        if (StringKit.isEmpty(data = localCache.get(cacheId))) {
            if (init() && !StringKit.isEmpty(data = redisCache.get(cacheId))) {
                // A Redis hit is copied locally for the full 30 minutes, whatever lifetime it was
                // originally set with.
                localCache.put(cacheId, data, LOCAL_EXPIRE_MINUTES);
            }
        }

        return data;
    }

    /**
     * 获取类类型缓存
     */
    public static <T> T get(String cacheId, Class<T> clazz) {
        String data;
        if (StringKit.isEmpty(data = get(cacheId))) {
            return null;
        }

        return JsonKit.parse(data, clazz);
    }

    /**
     * 设置缓存
     */
    public static void set(String cacheId, Object data) {
        set(cacheId, data, 0);
    }

    /**
     * 设置缓存
     */
    public static void set(String cacheId, Object data, Integer minutes) {
        if (data == null) {
            return;
        }
        String content;

        if (data instanceof String) {
            content = data.toString();
        } else {
            content = JsonKit.stringify(data);
        }

        // For example, 10 minutes stays 10 locally, while null, 0 or 45 all become 30.
        localCache.put(cacheId, content, minutes == null || minutes == 0 || minutes > LOCAL_EXPIRE_MINUTES ? LOCAL_EXPIRE_MINUTES : minutes);
        if (init()) {
            // Redis receives the caller's minutes unchanged, including null or the 0 passed by the
            // shorter overloads.
            redisCache.set(cacheId, content, minutes);
        }
    }

    /**
     * 设置缓存
     */
    public static void set(String cacheId, String content) {
        set(cacheId, content, 0);
    }

    /**
     * 移除缓存
     */
    public static void remove(String cacheId) {
        localCache.remove(cacheId);
        if (init()) {
            redisCache.remove(cacheId);
        }
    }

    /**
     * 获取并清空缓存
     */
    public static String getWithClean(String cacheId) {
        String data;
        if ((data = get(cacheId)) == null) {
            return null;
        }

        // The value is read before removal, and removal clears both levels.
        remove(cacheId);
        return data;
    }

    /**
     * 获取类类型缓存后清空
     */
    public static <T> T getWithClean(String cacheId, Class<T> classOfT) {
        String content;
        if ((content = getWithClean(cacheId)) == null) {
            return null;
        }

        return JsonKit.parse(content, classOfT);
    }

}
