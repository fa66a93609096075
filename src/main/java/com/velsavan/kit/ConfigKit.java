/*
 * Exposes settings, environment flags, the shared data source and engine, and per-app JSON
 * configuration read from ConfigStore. JSON reads go through a static map of LoadedValue entries
 * stamped with DateKit.now(), and an entry is reloaded once it is more than 600 units of that
 * clock old. The write methods remove the matching key so the next read reloads. Keys are the path
 * alone, the path followed by the tenant id, or the app, ':' and the path, and each writer clears
 * the key form its matching reader builds.
 */
package com.velsavan.kit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ZenEngine;
import com.velsavan.domain.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stone.beecp.BeeDataSource;

import zx.AppEnv;
import zx.Config;
import zx.ConfigStore;
import zx.DataSourceHolder;
import zx.EngineHolder;
import zx.LoadedValue;
import zx.Settings;

public final class ConfigKit {

    private static final Logger logger = LoggerFactory.getLogger(ConfigKit.class);
    /**
     * Shared across threads; ConcurrentHashMap lets reads, reloads and removals run concurrently
     * without locking.
     */
    private static final Map<String, LoadedValue> cache = new ConcurrentHashMap<>();

    public static BeeDataSource getDatasource() {
        return DataSourceHolder.get();
    }

    public static String get(String path) {
        return Settings.getProperty(path);
    }

    public static String get(String path, String defValue) {
        return Settings.getProperty(path, defValue);
    }

    public static ZenEngine getZenEngine() {
        return EngineHolder.get();
    }

    public static String appName() {
        return Config.getAppName();
    }

    public static void self(String app, String data) {
        // Writes aimed at the running app's own name are skipped; otherwise the first argument is
        // the ConfigStore key and also the cache key dropped.
        if (Config.getAppName().equals(app)) {
            return;
        }
        ConfigStore.put(app, data, AppEnv.selfApp());
        cache.remove(app);
    }

    public static void selfWidthTenant(String tenantId, String app, String data) {
        if (Config.getAppName().equals(app)) {
            return;
        }
        ConfigStore.put(tenantId, app, data, AppEnv.selfApp());
        cache.remove(app + tenantId);
    }

    public static JsonArray selfAsArray(String data) {
        long now = DateKit.now();
        LoadedValue entry = cache.get(data);
        // Example: an entry stamped at 1000 is reused while now is at most 1600 and is reloaded
        // from ConfigStore at 1601.
        if (entry == null || entry.getTime() + 600 < now) {
            entry = new LoadedValue();
            entry.setValue(JsonKit.parseAsArray(ConfigStore.get(data, AppEnv.selfApp())));
            entry.setTime(now);
            cache.put(data, entry);
        }
        // The cast assumes the entry under this key was loaded as an array; the same key read
        // through self(String) would hold an object.
        return (JsonArray) entry.getValue();
    }

    public static JsonObject self(String data) {
        long now = DateKit.now();
        LoadedValue entry = cache.get(data);
        if (entry == null || entry.getTime() + 600 < now) {
            entry = new LoadedValue();
            entry.setValue(JsonKit.parse(ConfigStore.get(data, AppEnv.selfApp())));
            entry.setTime(now);
            cache.put(data, entry);
        }
        return (JsonObject) entry.getValue();
    }

    public static JsonObject selfWidthTenant(String tenantId, String data) {
        long now = DateKit.now();
        // The tenant id is appended with no separator, matching the key that
        // selfWidthTenant(tenantId, app, data) removes.
        String key = data + tenantId;
        LoadedValue entry = cache.get(key);
        if (entry == null || entry.getTime() + 600 < now) {
            entry = new LoadedValue();
            entry.setValue(JsonKit.parse(ConfigStore.get(tenantId, data, AppEnv.selfApp())));
            entry.setTime(now);
            cache.put(key, entry);
        }
        return (JsonObject) entry.getValue();
    }

    /**
     * 设置指定 application 的配置
     *
     * @param path
     * @param value
     */
    public static void self(String path, String app, String value) {
        // Writes for the given app instead of the current one; the removed key matches the one
        // selfByApp and selfByAppAsList build.
        ConfigStore.put(path, value, app);
        cache.remove(app + ":" + path);
    }

    /**
     * 刷新配置
     *
     * @param path
     */
    public static void selfRefresh(String path) {
        // Drops only this exact key, so tenant keys (path followed by tenant id) and app-prefixed
        // keys need their own call.
        cache.remove(path);
    }


    public static JsonObject selfByApp(String data, String app) {
        String key = app + ":" + data;
        long now = DateKit.now();
        LoadedValue entry = cache.get(key);
        if (entry == null || entry.getTime() + 600 < now) {
            entry = new LoadedValue();
            entry.setValue(JsonKit.parse(ConfigStore.get(data, app)));
            entry.setTime(now);
            // In dev mode the entry is never kept, so every call reads ConfigStore again.
            if (!AppEnv.isDev()) cache.put(key, entry);
        }
        return (JsonObject) entry.getValue();
    }

    public static JsonArray selfByAppAsList(String data, String app) {
        String key = app + ":" + data;
        long now = DateKit.now();
        LoadedValue entry = cache.get(key);
        if (entry == null || entry.getTime() + 600 < now) {
            entry = new LoadedValue();
            entry.setValue(JsonKit.parseAsArray(ConfigStore.get(data, app)));
            entry.setTime(now);
            if (!AppEnv.isDev()) cache.put(key, entry);
        }
        return (JsonArray) entry.getValue();
    }

    public static App getApp() {
        return new App(Config.getAppName(), Settings.getProperty("zen.mode"));
    }

    public static boolean isMulti() {
        return Config.isMultiTenant();
    }

    public static String getPath() {
        return AppEnv.path();
    }

    public static boolean isDev() {
        return AppEnv.isDev();
    }

    public static boolean isTrial() {
        return AppEnv.isTrial();
    }

    public static boolean isDaily() {
        return AppEnv.isDaily();
    }

    public static boolean isDemo() {
        return AppEnv.isDemo();
    }

    public static boolean isOnline() {
        return AppEnv.isOnline();
    }

    public static void setTenantExpire(String tenantId,boolean status){
          // The marker key is the app name, ':st' and the tenant id; true stores "1" with 0
          // minutes, false deletes it.
          String key=Config.getAppName()+":st"+tenantId;
         if(status){
             CacheKit.set(key,"1",0);
         }else {
             CacheKit.remove(key);
         }
    }
}
