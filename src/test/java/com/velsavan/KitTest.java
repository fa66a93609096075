/*
 * Tests for the helper kits: tag bit sets, date formatting and cron windows, JSON mapping,
 * resource and file reading, HTTP calls to an in-process JDK HttpServer, Redis and local caches,
 * two-level cache fallback, configuration with tenant expiry, and enum and result encodings. dates
 * and multiCache put back what they change in finally blocks. configAndTenant turns multi-tenant
 * mode back off.
 */
package com.velsavan;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.velsavan.domain.HttpMode;
import com.velsavan.domain.model.Column;
import com.velsavan.enums.ZenAction;
import com.velsavan.enums.ZenException;
import com.velsavan.enums.ZenMethod;
import com.velsavan.enums.ZenRole;
import com.velsavan.kit.CacheKit;
import com.velsavan.kit.ConfigKit;
import com.velsavan.kit.DateKit;
import com.velsavan.kit.HttpKit;
import com.velsavan.kit.IOKit;
import com.velsavan.kit.JsonKit;
import com.velsavan.kit.MultiCacheKit;
import com.velsavan.kit.TagKit;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.JedisPooled;

import zx.Bootstrap;
import zx.Config;
import zx.LocalCache;

import static org.junit.jupiter.api.Assertions.*;

class KitTest {

    @Test
    void tags() {
        // Tag 1 is the value 1 and tag 3 is the value 4, giving 5; removing tag 3 leaves 1.
        long tags = TagKit.add(TagKit.add(0, 1), 3);
        assertEquals(5, tags);
        // Adding a tag that is already set, or removing one that is absent, changes nothing.
        assertEquals(5, TagKit.add(tags, 3));
        assertTrue(TagKit.contain(tags, 3));
        assertEquals(1, TagKit.remove(tags, 3));
        assertEquals(1, TagKit.remove(1, 3));
        // Tag 64 is not contained in 5.
        assertFalse(TagKit.contain(tags, 64));
    }

    @Test
    void dates() {
        TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone shows that gmtDate formats in GMT anyway.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", DateKit.gmtDate(new Date(0)));
        } finally {
            TimeZone.setDefault(zone);
        }
        long noon = DateKit.toUnix("2026-01-05 12:00:00");
        assertEquals("2026-01-05 12:00:00", DateKit.toString(noon));
        // The first eight hex characters of the id are read as seconds.
        assertEquals(0x5f000000L, DateKit.idToTime("5f000000abcd"));
        // Noon lies between the 9:00 and 17:00 crons, and noon plus eight hours does not.
        assertTrue(DateKit.isInCronBetween(noon, "0 0 9 * * ?", "0 0 17 * * ?"));
        assertFalse(DateKit.isInCronBetween(noon + 8 * 3600, "0 0 9 * * ?", "0 0 17 * * ?"));
        // An empty start cron, or one fixed to a single far-off year, gives false.
        assertFalse(DateKit.isInCronBetween(noon, "", "0 0 17 * * ?"));
        assertFalse(DateKit.isInCronBetween(noon, "0 0 9 1 1 ? 2099", "0 0 17 * * ?"));
        Calendar monday = Calendar.getInstance();
        // week() is in seconds, hence the times 1000; it falls on a Monday at most seven days
        // before today().
        monday.setTimeInMillis(DateKit.week() * 1000);
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        assertTrue(DateKit.week() <= DateKit.today() && DateKit.today() - DateKit.week() < 7 * 86400);
    }

    static class Sample {
        LocalDate day;
        LocalDateTime at;
        Number count;
        String secret;
    }

    static class Vector {
        float[] vector;
    }

    @Test
    void json() {
        Sample s = JsonKit.parse("{\"day\":\"2026-01-05\",\"at\":\"2026-01-05 08:30:00\",\"count\":3,\"secret\":\"x\"}", Sample.class);
        assertEquals(LocalDate.of(2026, 1, 5), s.day);
        assertEquals(LocalDateTime.of(2026, 1, 5, 8, 30), s.at);
        // A Number field parses to a Long.
        assertEquals(3L, s.count);
        // Field names passed to stringify are left out of the output.
        assertEquals("{\"day\":\"2026-01-05\",\"at\":\"2026-01-05 08:30:00\",\"count\":3}", JsonKit.stringify(s, "secret"));
        assertArrayEquals(new float[]{1.5f, 2f}, JsonKit.parseVector("{\"vector\":[1.5,2]}", Vector.class).vector);
        JsonObject o = JsonKit.parse(new ByteArrayInputStream("{\"k\":\"值\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("值", o.get("k").getAsString());
    }

    @Test
    void io() throws Exception {
        // readResouce keeps the text as stored, and a missing resource gives null.
        assertEquals("名字\n值  x\n", IOKit.readResouce("kit/zh.txt"));
        assertNull(IOKit.readResouce("kit/none.txt"));
        // readFile of the same resource drops the line breaks and shortens the double space to
        // one.
        assertEquals("名字值 x", IOKit.readFile("kit/zh.txt"));
        byte[] zipped = IOKit.compressGZIP("abc");
        assertEquals("abc", new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void http() throws Exception {
        // Port 0 lets the system pick a free port. The server echoes method, URI, Content-Type and
        // body, and /q echoes the raw query as JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // /missing answers 404 so the error path can be tested.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/q", exchange -> {
            byte[] bytes = JsonKit.stringify(Map.of("q", exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort();
        try {
            // The request has no Content-Type header, so the echo shows "null", and the empty body
            // leaves a trailing space.
            assertEquals("GET /a?x=1 null ", HttpKit.get(url + "/a?x=1"));
            assertEquals("POST /b application/json {\"k\":1}", HttpKit.post(url + "/b", Map.of("k", 1)));
            // The form encoding turns the space into +.
            assertEquals("POST /c application/x-www-form-urlencoded k=a+b", HttpKit.postAsForm(url + "/c", Map.of("k", "a b")));
            assertEquals("GET /d null ", new String(HttpKit.download(url + "/d").readAllBytes(), StandardCharsets.UTF_8));
            // A 404 makes get return null.
            assertNull(HttpKit.get(url + "/missing"));
            // The params are encoded into the query: & and = are escaped and the non-ASCII value
            // is percent-encoded as UTF-8.
            assertEquals("k=a+b%26c%3D%E5%80%BC", HttpKit.getAsMap(url + "/q", Map.of("k", "a b&c=值")).get("q"));
            assertEquals("{\"q\":\"k=a+b%26c\"}", new String(HttpKit.getBytes(url + "/q", Map.of("k", "a b&c"), HttpMode.GET), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void caches() {
        // The same checks run once with an empty address and once with a Redis address. The
        // property is cleared right after init, so only init reads it.
        for (String address : new String[]{"", "localhost:6379"}) {
            System.setProperty("redisAddress", address);
            CacheKit.init();
            System.clearProperty("redisAddress");
            CacheKit.set("k:a", Map.of("n", 1));
            // Numbers read back into a Map as doubles.
            assertEquals(1.0, CacheKit.get("k:a", Map.class).get("n"));
            assertTrue(CacheKit.has("k:a"));
            // getWithClean returns the value and removes it.
            assertEquals("{\"n\":1}", CacheKit.getWithClean("k:a"));
            assertFalse(CacheKit.has("k:a"));
            CacheKit.set("k:n", "5");
            // 5 plus 1 plus 1 minus 1 gives "6".
            CacheKit.increase("k:n");
            CacheKit.increase("k:n");
            CacheKit.decrease("k:n");
            assertEquals("6", CacheKit.get("k:n"));
            CacheKit.remove("k:h");
            // Setting one hash field returns 1, and reading a missing field gives 0.
            assertEquals(1, CacheKit.hashSet("k:h", "a", 2));
            CacheKit.hashSet("k:h", Map.of("b", 3));
            assertEquals(Map.of("a", 2, "b", 3), CacheKit.hashGet("k:h"));
            assertEquals(0, CacheKit.hashGet("k:h", "c"));
            CacheKit.set("k:e", "v", 1);
            assertEquals("v", CacheKit.get("k:e"));
        }
        // The last init in the loop used Redis, so TTLs can be checked directly. A set with an
        // expiry gets a positive TTL of at most 60, and a plain set gets -1.
        JedisPooled jedis = CacheKit.getJedis();
        CacheKit.set("k:e", "v", 1);
        assertTrue(jedis.ttl("k:e") > 0 && jedis.ttl("k:e") <= 60);
        CacheKit.set("k:f", "v");
        assertEquals(-1, jedis.ttl("k:f"));
    }

    @Test
    void multiCache() throws Exception {
        Field local = MultiCacheKit.class.getDeclaredField("localCache");
        local.setAccessible(true);
        // The private fields are reached by reflection so each cache tier can be emptied or
        // detached.
        MultiCacheKit.set("m:a", Map.of("n", 2), 5);
        assertEquals(2.0, MultiCacheKit.get("m:a", Map.class).get("n"));
        ((LocalCache) local.get(null)).clear();
        // With the local tier cleared, the value still comes from Redis; getWithClean removes it
        // from both tiers.
        assertEquals("{\"n\":2}", MultiCacheKit.get("m:a"));
        assertEquals("{\"n\":2}", MultiCacheKit.getWithClean("m:a"));
        assertNull(MultiCacheKit.get("m:a"));
        Field initialized = MultiCacheKit.class.getDeclaredField("initialized");
        Field redis = MultiCacheKit.class.getDeclaredField("redisCache");
        initialized.setAccessible(true);
        redis.setAccessible(true);
        // Setting redisCache to null leaves only the local tier, so the value is gone once that
        // tier is cleared; finally puts the client back.
        Object client = redis.get(null);
        redis.set(null, null);
        try {
            MultiCacheKit.set("m:b", "local");
            assertEquals("local", MultiCacheKit.get("m:b"));
            ((LocalCache) local.get(null)).clear();
            assertNull(MultiCacheKit.get("m:b"));
        } finally {
            redis.set(null, client);
        }
    }

    @Test
    void configAndTenant() {
        // Loads configuration, so db.user and the default for an unset key can be checked.
        Bootstrap.init();
        assertEquals("zen", ConfigKit.get("db.user"));
        assertEquals("15", ConfigKit.get("zen.httpTimeout", "15"));
        Config.setAppName("kit");
        Config.setMultiTenant(true);
        try {
            ZenData data = ZenData.create();
            data.setTenant("t9");
            // A null value falls back to the given default.
            assertEquals("d", data.put("k", (Object) null).get("k", "d"));
            assertFalse(data.tenantInvalid());
            // Marking tenant t9 expired flips tenantInvalid, and clearing the mark flips it back.
            ConfigKit.setTenantExpire("t9", true);
            assertTrue(data.tenantInvalid());
            ConfigKit.setTenantExpire("t9", false);
            assertFalse(data.tenantInvalid());
        } finally {
            Config.setMultiTenant(false);
        }
    }

    @Test
    void enumsAndResults() {
        // The extra argument is appended to the message after a colon.
        assertEquals("{\"action\":8,\"msg\":\"您没有该操作无权限：x\"}", new String(ZenException.NO_PERMISSION.asBytes("x"), StandardCharsets.UTF_8));
        assertEquals(ZenException.NO_LOGIN.asResult().getAction(), ZenAction.GOLOGIN.getValue());
        assertEquals(ZenAction.FAIL, ZenAction.getEnum(9));
        assertNull(ZenAction.getEnum(11));
        assertEquals(ZenMethod.JSONP, ZenMethod.getMethod("JSONP"));
        assertNull(ZenMethod.getMethod("get"));
        assertEquals(ZenRole.DEVELOPER, ZenRole.getByValue(5));
        assertEquals(ZenRole.ANONYMITY, ZenRole.getByValue(9));
        // An integer column's default is unquoted, while a type-0 column's text default is quoted.
        assertEquals(" DEFAULT 5", new Column("n", zx.ColumnType.Integer.getValue()) {{ setDefaultValue("5"); }}.getDefaultValue());
        assertEquals(" DEFAULT 'abc'", new Column("s", 0) {{ setDefaultValue("abc"); }}.getDefaultValue());
        // A type-0 column with default "0" produces an empty clause.
        assertEquals("", new Column("s", 0) {{ setDefaultValue("0"); }}.getDefaultValue());
    }
}
