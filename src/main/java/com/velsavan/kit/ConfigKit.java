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

import zx.Config;
import zx.Q;
import zx.Settings;
import zx.W;
import zx.ap;
import zx.at;
import zx.bg;

public final class ConfigKit {

    private static final Logger logger = LoggerFactory.getLogger(ConfigKit.class);
    /**
     * Holds loaded config with its load time. An entry is reused until 600 DateKit.now() units
     * have passed: loaded at 1000, it is reused through 1600 and reloaded at 1601.
     */
    private static final Map<String, Q> cache = new ConcurrentHashMap<>();

    public static BeeDataSource getDatasource() {
        return ap.d();
    }

    public static String get(String path) {
        return Settings.getProperty(path);
    }

    public static String get(String path, String defValue) {
        return Settings.getProperty(path, defValue);
    }

    public static ZenEngine getZenEngine() {
        return W.a();
    }

    public static String appName() {
        return Config.getAppName();
    }

    /**
     * Writes to the running application's own name (appName()) are silently ignored.
     */
    public static void self(String app, String data) {
        if (Config.getAppName().equals(app)) {
            return;
        }
        bg.b(app, data, at.h());
        // Drops the entry that self(String) keeps under the same key, so the next read reloads the
        // new data.
        cache.remove(app);
    }

    public static void selfWidthTenant(String tenantId, String app, String data) {
        if (Config.getAppName().equals(app)) {
            return;
        }
        bg.a(tenantId, app, data, at.h());
        // The key is app followed directly by tenantId, the same form selfWidthTenant(tenantId,
        // data) reads: app "x" with tenant "t1" gives "xt1".
        cache.remove(app + tenantId);
    }

    public static JsonArray selfAsArray(String data) {
        long now = DateKit.now();
        Q tt = cache.get(data);
        if (tt == null || tt.a() + 600 < now) {
            tt = new Q();
            JsonArray datav = JsonKit.parseAsArray(bg.b(data, at.h()));
            tt.a(now);
            tt.a(datav);
            cache.put(data, tt);
        }
        return (JsonArray) tt.b();
    }

    public static JsonObject self(String data) {
        long now = DateKit.now();
        Q tt = cache.get(data);
        if (tt == null || tt.a() + 600 < now) {
            tt = new Q();
            JsonObject datav = JsonKit.parse(bg.b(data, at.h()));
            tt.a(now);
            tt.a(datav);
            cache.put(data, tt);
        }
        return (JsonObject) tt.b();
    }

    public static JsonObject selfWidthTenant(String tenantId, String data) {
        long now = DateKit.now();
        String key = data + tenantId;
        Q tt = cache.get(key);
        if (tt == null || tt.a() + 600 < now) {
            tt = new Q();
            JsonObject datav = JsonKit.parse(bg.a(tenantId, data, at.h()));
            tt.a(now);
            tt.a(datav);
            cache.put(key, tt);
        }
        return (JsonObject) tt.b();
    }

    /**
     * 设置指定 application 的配置
     *
     * @param path
     * @param value
     */
    public static void self(String path, String app, String value) {
        bg.b(path, value, app);
        cache.remove(app + ":" + path);
    }

    /**
     * 刷新配置
     *
     * @param path
     */
    public static void selfRefresh(String path) {
        cache.remove(path);
    }


    /**
     * The "app:data" key never collides with the keys that self and selfWidthTenant use.
     */
    public static JsonObject selfByApp(String data, String app) {
        String key = app + ":" + data;
        long now = DateKit.now();
        Q tt = cache.get(key);
        if (tt == null || tt.a() + 600 < now) {
            tt = new Q();
            JsonObject datav = JsonKit.parse(bg.b(data, app));
            tt.a(now);
            tt.a(datav);
            // When isDev() is true nothing is cached, so every call reloads.
            if (!at.f()) cache.put(key, tt);
        }
        return (JsonObject) tt.b();
    }

    public static JsonArray selfByAppAsList(String data, String app) {
        String key = app + ":" + data;
        long now = DateKit.now();
        Q tt = cache.get(key);
        if (tt == null || tt.a() + 600 < now) {
            tt = new Q();
            JsonArray datav = JsonKit.parseAsArray(bg.b(data, app));
            tt.a(now);
            tt.a(datav);
            if (!at.f()) cache.put(key, tt);
        }
        return (JsonArray) tt.b();
    }

    public static App getApp() {
        return new App(Config.getAppName(), Settings.getProperty("zen.mode"));
    }

    public static boolean isMulti() {
        return Config.isMultiTenant();
    }

    public static String getPath() {
        return at.k();
    }

    public static boolean isDev() {
        return at.f();
    }

    public static boolean isTrial() {
        return at.c();
    }

    public static boolean isDaily() {
        return at.b();
    }

    public static boolean isDemo() {
        return at.e();
    }

    public static boolean isOnline() {
        return at.d();
    }

    /**
     * The key has the form "<appName>:st<tenantId>": app "demo" with tenant "42" gives
     * "demo:st42". true stores "1", and false deletes the key.
     */
    public static void setTenantExpire(String tenantId,boolean status){
          String key=Config.getPrefix()+":st"+tenantId;
         if(status){
             CacheKit.set(key,"1",0);
         }else {
             CacheKit.remove(key);
         }
    }
}
