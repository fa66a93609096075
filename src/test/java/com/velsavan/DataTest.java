/*
 * Integration tests for the data engine against a SQL database reached through Jdbc, plus calls
 * through TestEnv.post. They cover JSON-declared insert, select, get, update and delete apis,
 * table and index creation with column growth, tenant isolation, stored configuration, data-view
 * values and flow steps. Caching is off for the whole class so reads reach the database. The item,
 * grown and memo tables are dropped first so they start empty.
 */
package com.velsavan;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.domain.DatavDO;
import com.velsavan.domain.FlowConfig;
import com.velsavan.domain.ZenUser;
import com.velsavan.domain.api.ApiSchema;
import com.velsavan.kit.ConfigKit;
import com.velsavan.kit.DatavKit;
import com.velsavan.kit.FlowKit;
import com.velsavan.kit.JsonKit;
import com.velsavan.kit.StringKit;

import example.DatavEvent;
import example.TestEnv;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zx.AppEnv;
import zx.Config;
import zx.DataEngine;
import zx.Jdbc;

import static org.junit.jupiter.api.Assertions.*;

class DataTest {

    static final ZenEngine engine = ConfigKit.getZenEngine();

    @BeforeAll
    static void clean() throws Exception {
        TestEnv.port();
        // Turned back on in restore after all tests.
        Config.setCacheEnabled(false);
        Jdbc.update("DROP TABLE IF EXISTS item, grown, memo");
    }

    @AfterAll
    static void restore() {
        Config.setCacheEnabled(true);
    }

    /**
     * The fields JSON becomes the data object; a null user runs the api without a logged-in user.
     */
    static ZenResult run(String api, String fields, ZenUser user) {
        ZenData data = ZenData.create();
        data.setO(JsonKit.parse(fields));
        data.setUser(user);
        return run(api, data);
    }

    static ZenResult run(String api, ZenData data) {
        return engine.execute(JsonKit.parse(api, ApiSchema.class), data);
    }

    @Test
    void apis() {
        // name is required and owner is filled from the input key "who".
        String insert = "{\"type\":\"insert\",\"table\":\"item\",\"params\":[{\"name\":\"name\",\"required\":true},{\"name\":\"owner\",\"alias\":\"who\"},{\"name\":\"price\"}]}";
        ZenData first = ZenData.create().put("name", "apple").put("who", "u1");
        // The insert returns the id assigned to the data object.
        assertEquals(first.getId(), run(insert, first).getData());
        // Repeating the same insert is refused with the duplicate message.
        assertEquals("该条数据已存在", run(insert, first).getMsg());
        // A missing required field is reported with the field name.
        assertEquals("预处理异常：name", run(insert, "{\"who\":\"u1\"}", null).getMsg());
        run(insert, "{\"name\":\"pear\",\"who\":\"u1\",\"price\":3}", null);
        run(insert, "{\"name\":\"plum\",\"who\":\"u2\",\"price\":9}", null);

        ZenUser user = new ZenUser();
        user.setId("u1");
        user.setRole(2);
        // %s sets need on the names condition. The expected lists show that order type 1 sorts
        // price from high to low.
        String select = "{\"type\":\"select\",\"table\":\"item\",\"outputs\":[\"name\",\"price\"],\"order\":{\"name\":\"price\",\"type\":1},"
                + "\"where\":{\"relate\":\"or\",\"exprs\":[{\"relate\":\"and\",\"exprs\":[{\"column\":\"owner\",\"from\":2},{\"column\":\"price\",\"operator\":3,\"alias\":\"min\"}]},"
                + "{\"column\":\"name\",\"operator\":6,\"from\":1,\"value\":\"lu\"},{\"column\":\"name\",\"operator\":7,\"alias\":\"names\",\"need\":%s}]}}";
        // User u1 with no inputs gets all three rows, priced 9, 5 and 3.
        assertEquals("[{\"name\":\"plum\",\"price\":9},{\"name\":\"apple\",\"price\":5},{\"name\":\"pear\",\"price\":3}]",
                JsonKit.stringify(run(String.format(select, false), "{}", user).getData()));
        // min 4 drops pear, priced 3.
        assertEquals("[{\"name\":\"plum\",\"price\":9},{\"name\":\"apple\",\"price\":5}]",
                JsonKit.stringify(run(String.format(select, false), "{\"min\":4}", user).getData()));
        // With min 10 and names given, pear returns even though its price is below min.
        assertEquals("[{\"name\":\"plum\",\"price\":9},{\"name\":\"pear\",\"price\":3}]",
                JsonKit.stringify(run(String.format(select, true), "{\"min\":10,\"names\":[\"pear\",\"x\"]}", user).getData()));
        // With need true, an absent or empty names list is refused and the field is named.
        assertEquals("预处理异常：names", run(String.format(select, true), "{}", user).getMsg());
        assertEquals("预处理异常：names", run(String.format(select, true), "{\"names\":[]}", user).getMsg());
        // Page 1 of size 1 yields apple, the second row of the min-4 list, so pages count from
        // zero here.
        assertEquals("[{\"name\":\"apple\",\"price\":5}]", JsonKit.stringify(run(String.format(select, false), "{\"min\":4,\"page\":1,\"pageSize\":1}", user).getData()));
        String role3 = "{\"type\":\"get\",\"table\":\"item\",\"role\":3}";
        // A get declaring role 3 is refused for this role-2 user.
        assertEquals("您没有该操作无权限", run(role3, "{}", user).getMsg());

        String get = "{\"type\":\"get\",\"table\":\"item\",\"where\":{\"column\":\"name\",\"need\":true}}";
        String update = "{\"type\":\"update\",\"table\":\"item\",\"params\":[{\"name\":\"price\"}],\"where\":{\"column\":\"name\",\"need\":true}}";
        // An update returns the number of changed rows.
        assertEquals(1, ((Number) run(update, "{\"name\":\"pear\",\"price\":4}", null).getData()).intValue());
        // An unknown type is reported by name.
        assertEquals("预处理异常：selct", run(update.replace("update", "selct"), "{\"name\":\"pear\",\"price\":8}", null).getMsg());
        assertEquals(4, ((Map<?, ?>) run(get, "{\"name\":\"pear\"}", null).getData()).get("price"));
        // As a system property, zen.mode=trial makes update, delete and insert return the trial
        // message. The finally block clears it so the later steps and tests can write.
        System.setProperty("zen.mode", "trial");
        try {
            assertEquals("试用环境不支持该操作", run(update, "{\"name\":\"pear\",\"price\":1}", null).getMsg());
            assertEquals("试用环境不支持该操作", run("{\"type\":\"delete\",\"table\":\"item\"}", first).getMsg());
            assertEquals("试用环境不支持该操作", run(insert, "{\"name\":\"fig\"}", null).getMsg());
        } finally {
            System.clearProperty("zen.mode");
        }
        // Deleting by first's id removes apple, so the following get finds nothing.
        assertEquals(1, ((Number) run("{\"type\":\"delete\",\"table\":\"item\"}", first).getData()).intValue());
        assertNull(run(get, "{\"name\":\"apple\"}", null).getData());
    }

    @Test
    void apiKeysAndHttp() throws Exception {
        // An api name with no definition gives the not-found message.
        assertEquals("接口不存在", engine.execute("none", ZenData.create()).getMsg());
        // A controller call creates a note and returns its id in data; the notes api lists it both
        // directly and over HTTP.
        String id = JsonKit.parse(TestEnv.post("/note/add", "{\"title\":\"first\"}")).get("data").getAsString();
        assertTrue(JsonKit.stringify(engine.execute("notes", ZenData.create()).getData()).contains(id));
        JsonArray rows = JsonKit.parse(TestEnv.post("/api/notes", "{}")).getAsJsonArray("data");
        assertTrue(rows.toString().contains("{\"id\":\"" + id + "\",\"title\":\"first\"}"));
    }

    @Test
    void tables() throws Exception {
        DataEngine.table("item");
        // Expected indexes: name unique, owner non-unique, and the primary key.
        List<Map<String, Object>> keys = Jdbc.query("SELECT index_name AS n, non_unique AS u FROM information_schema.statistics WHERE table_schema = DATABASE() AND table_name = 'item' ORDER BY n");
        assertEquals("[{n=name, u=0}, {n=owner, u=1}, {n=PRIMARY, u=0}]", keys.toString());
        Jdbc.update("DROP TABLE IF EXISTS grown, note");
        DataEngine.preload();
        // Preload recreates the dropped note table.
        assertEquals(1, Jdbc.query("SELECT 1 FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = 'note'").size());
        Jdbc.update("DROP TABLE grown");
        // grown is recreated with two columns; table() adds the missing one, giving three.
        Jdbc.update("CREATE TABLE grown (id VARCHAR(32) PRIMARY KEY, a VARCHAR(10))");
        DataEngine.table("grown");
        assertEquals(3, Jdbc.query("SELECT column_name FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = 'grown'").size());

        ZenData data = ZenData.create().put("name", "kiwi").put("owner", "o");
        run("{\"type\":\"insert\",\"table\":\"item\"}", data);
        String id = data.getId();
        // The row was inserted without a price and reads back 5, so price has a default of 5.
        assertEquals(5, engine.get("item", id).get("price"));
        engine.update("item", id, Map.of("price", 7));
        engine.inc("item", id, "price", 2);
        // Update to 7 and then increment by 2 give 9, found here by a column map.
        assertEquals(9, engine.get("item", Map.of("name", "kiwi", "owner", "o")).get("price"));
        // The first map holds the new values and the second the condition, as the owner "p" read
        // below shows.
        engine.update("item", Map.of("owner", "p"), Map.of("name", "kiwi"));
        // selectByIds is read at index 1, the position of id in the list, while selectEntityByIds
        // returns only the one existing row.
        assertEquals("p", engine.selectByIds("item", List.of("none", id)).get(1).get("owner").getAsString());
        assertEquals(1, engine.selectEntityByIds("item", List.of(id, "none"), Map.class).size());
        engine.delete("item", id);
        assertNull(engine.get("item", id));
    }

    @Test
    void tenants() throws Exception {
        // Dropped again so the row count starts at zero.
        Jdbc.update("DROP TABLE IF EXISTS memo");
        Config.setMultiTenant(true);
        try {
            String insert = "{\"type\":\"insert\",\"table\":\"memo\"}";
            String select = "{\"type\":\"select\",\"table\":\"memo\"}";
            ZenData a = ZenData.create().put("text", "mine");
            a.setTenant("A");
            run(insert, a);
            ZenData b = ZenData.create();
            b.setTenant("B");
            // Tenant B sees none of tenant A's rows.
            assertEquals(0, ((List<?>) run(select, b).getData()).size());
            // A data object made from a sees the row, so the tenant goes with it.
            assertEquals(1, ((List<?>) run(select, ZenData.create(a)).getData()).size());
        } finally {
            Config.setMultiTenant(false);
        }
    }

    @Test
    void configs() throws Exception {
        String n = "cfg" + StringKit.shortId();
        ConfigKit.self(n, "{\"a\":1}");
        assertEquals(1, ConfigKit.self(n).get("a").getAsInt());
        // Storing under the app name does not change the value read until selfRefresh, so self
        // keeps its own copy.
        ConfigKit.self(n, AppEnv.selfApp(), "{\"a\":2}");
        assertEquals(1, ConfigKit.self(n).get("a").getAsInt());
        ConfigKit.selfRefresh(n);
        assertEquals(2, ConfigKit.self(n).get("a").getAsInt());
        ConfigKit.self(n + "s", "[1,2]");
        assertEquals(2, ConfigKit.selfAsArray(n + "s").size());
        // Tenant-scoped values are separate: t2 has none.
        ConfigKit.selfWidthTenant("t1", n, "{\"t\":1}");
        assertEquals(1, ConfigKit.selfWidthTenant("t1", n).get("t").getAsInt());
        assertNull(ConfigKit.selfWidthTenant("t2", n));
        ConfigKit.self(n, "other", "{\"o\":1}");
        ConfigKit.self(n + "s", "other", "[3]");
        assertEquals(1, ConfigKit.selfByApp(n, "other").get("o").getAsInt());
        assertEquals(1, ConfigKit.selfByAppAsList(n + "s", "other").size());
        // A value stored under the app's own name reads back as null.
        ConfigKit.self(ConfigKit.appName(), "{\"x\":1}");
        assertNull(ConfigKit.self(ConfigKit.appName()));
        assertEquals(ConfigKit.appName(), ConfigKit.getApp().getName());
        // Only the online flag holds in this environment.
        assertTrue(ConfigKit.isOnline() && !ConfigKit.isTrial() && !ConfigKit.isDev() && !ConfigKit.isDaily() && !ConfigKit.isDemo());
        try (Connection connection = ConfigKit.getDatasource().getConnection()) {
            assertTrue(connection.isValid(1));
        }
        assertSame(ConfigKit.getZenEngine(), ConfigKit.getZenEngine());
    }

    @Test
    void datavAndFlow() throws Exception {
        String id = "dv" + StringKit.shortId();
        // Two sets merge into one result; JSON numbers read back as doubles.
        DatavKit.set(id, Map.of("a", 1));
        DatavKit.set(id, Map.of("b", 2));
        assertEquals(Map.of("a", 1.0, "b", 2.0), DatavKit.get(id).getResult());
        // After a stored result with cacheTime and a cache clear, get returns the stored result
        // and fires an event with this id within five seconds.
        ConfigKit.self(id, AppEnv.selfApp(), "{\"updateGmt\":1,\"cacheTime\":60,\"result\":{\"c\":3}}");
        new DatavKit().cleanCache(id);
        DatavEvent.SEEN.clear();
        assertEquals(Map.of("c", 3.0), DatavKit.get(id).getResult());
        DatavDO fired = DatavEvent.SEEN.poll(5, TimeUnit.SECONDS);
        assertEquals(id, fired.getId());

        DatavKit.set("t1", id, Map.of("x", 1));
        assertEquals(Map.of("x", 1.0), DatavKit.get("t1", id).getResult());
        // For tenant t1, a stored config without a result leads to an empty result, and the event
        // carries the tenant id.
        ConfigKit.selfWidthTenant("t1", id, "{\"updateGmt\":1,\"cacheTime\":60}");
        new DatavKit().cleanCache("t1", id);
        assertTrue(DatavKit.get("t1", id).getResult().isEmpty());
        assertEquals("t1", DatavEvent.SEEN.poll(5, TimeUnit.SECONDS).getTenantId());

        String type = "flow" + StringKit.shortId();
        // The saved step reads back; the assertion joins type and step into one string.
        FlowKit.update(type, 3);
        FlowConfig flow = FlowKit.get(type);
        assertEquals(type + 3, flow.getType() + flow.getStep());
    }
}
