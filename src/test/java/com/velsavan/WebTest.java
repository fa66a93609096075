/*
 * Drives the example app over HTTP, WebSocket and server-sent events to check request parsing,
 * routing errors, roles, hooks, signatures, tenants, body encryption and the registration
 * generator. Requests go through TestEnv's shared server: call posts a body and parses the JSON
 * reply, and get issues a GET and returns the raw body. Replies carry an action code, 0 on success
 * and 4 or 8 when access is refused, plus data or msg. Tests that change static Config, Registry
 * or Loader state put it back in finally blocks, because every test here shares that server.
 */
package com.velsavan;

import com.google.gson.JsonObject;
import com.velsavan.domain.Session;
import com.velsavan.domain.ZenUser;
import com.velsavan.interfaces.IEvent;
import com.velsavan.interfaces.ITenantCheck;
import com.velsavan.kit.CacheKit;
import com.velsavan.kit.ConfigKit;
import com.velsavan.kit.JsonKit;
import com.velsavan.kit.OptimizeKit;
import com.velsavan.kit.UserKit;

import example.AuditHook;
import example.ExampleApp;
import example.OpenController;
import example.TestEnv;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import zx.Config;
import zx.Loader;
import zx.Registry;
import zx.Server;

import static example.TestEnv.post;
import static org.junit.jupiter.api.Assertions.*;

class WebTest {

    static JsonObject call(String path, String body, String... headers) throws Exception {
        return JsonKit.parse(post(path, body, headers));
    }

    static String get(String path, String... headers) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(TestEnv.url(path)));
        // Header arguments alternate name and value, and they are set only when some are given.
        if (headers.length > 0) builder.headers(headers);
        return TestEnv.send(builder).body();
    }

    /**
     * Binding port 0 lets the OS choose a free port, which is released on close so a server
     * started next can use it.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void startAndCall() throws Exception {
        // A session with a null id is not visible to a request without a Zid header, as the false
        // session check below shows.
        new Session(null).set("k", "shared");
        // Query and JSON body merge into one field set; pageSize 500 is reported as 100, and the
        // X-Forwarded-For value is taken as the client IP.
        JsonObject echo = call("/open/echo?q=1&page=2", "{\"a\":\"x\",\"pageSize\":500}", "X-H", "h", "X-Forwarded-For", "10.1.1.1");
        JsonObject data = echo.getAsJsonObject("data");
        assertEquals(0, echo.get("action").getAsInt());
        assertEquals(JsonKit.parse("{\"q\":\"1\",\"page\":\"2\",\"a\":\"x\",\"pageSize\":500}"), JsonKit.parse(data.get("fields").getAsString()));
        assertEquals("POST /open/echo 1 h 10.1.1.1 2/100", String.join(" ", data.get("method").getAsString(), data.get("path").getAsString(),
                data.get("q").getAsString(), data.get("h").getAsString(), data.get("ip").getAsString(), data.get("page").getAsString()));
        assertEquals("{\"a\":\"x\",\"pageSize\":500}", data.get("body").getAsString());
        assertFalse(data.has("session"));
        new Session("z1").set("k", "v");
        // Form bodies are percent-decoded as UTF-8, and the Zid header selects the session written
        // just above.
        JsonObject formData = call("/open/echo", "b=%E5%80%BC", "Content-Type", "application/x-www-form-urlencoded", "Zid", "z1").getAsJsonObject("data");
        assertEquals("{\"b\":\"值\"}", formData.get("fields").getAsString());
        assertEquals("v", formData.get("session").getAsString());

        // file declares no MethodType, and a GET to it is refused; unknown controllers and unknown
        // methods both get the same not-found message.
        assertEquals("请求类型错误", JsonKit.parse(get("/open/file")).get("msg").getAsString());
        assertEquals("资源不存在", call("/nothing/here", "").get("msg").getAsString());
        assertEquals("资源不存在", call("/open/nothing", "").get("msg").getAsString());
        // An exception's message becomes msg, and JSONP wraps the usual reply in the callback
        // name.
        assertEquals("boom", call("/open/boom", "").get("msg").getAsString());
        assertEquals("cb({\"action\":0,\"data\":\"j\"})", get("/open/jsonp?callback=cb"));

        int port = freePort();
        // A second app on a free port with -c leaves caching disabled in the shared Config, so
        // caching is switched back on and the new server is checked to answer.
        new ExampleApp().start(new String[]{"-c", "-p" + port}, null, 1);
        assertFalse(Config.isCacheEnabled());
        Config.setCacheEnabled(true);
        assertTrue(TestEnv.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/open/jsonp"))).body().contains("\"j\""));
    }

    @Test
    void upload() throws Exception {
        String boundary = "zenboundary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n--" + boundary + "--\r\n";
        // The multipart part named f is exposed as the request file and echoed back as text.
        assertEquals("file body", call("/open/file", body, "Content-Type", "multipart/form-data; boundary=" + boundary).get("data").getAsString());
    }

    @Test
    void rolesAndHooks() throws Exception {
        // No Token gives action 4; a user cached under UserKit.key of the token gives 8 with role
        // 1, and with role 2 the admin call returns its uid.
        assertEquals(4, call("/admin/who", "").get("action").getAsInt());
        ZenUser user = new ZenUser();
        user.setId("u1");
        user.setRole(1);
        CacheKit.set(UserKit.key("tk1"), user);
        assertEquals(8, call("/admin/who", "", "Token", "tk1").get("action").getAsInt());
        user.setRole(2);
        CacheKit.set(UserKit.key("tk1"), user);
        assertEquals("u1", call("/admin/who", "", "Token", "tk1").get("data").getAsString());

        // audit's after hook records the result, and a stop field makes before return a failure,
        // which becomes the reply.
        assertEquals("ran", call("/open/hooked", "").get("data").getAsString());
        assertEquals("ran", AuditHook.seen.getData());
        assertEquals("stopped", call("/open/hooked", "{\"stop\":1}").get("msg").getAsString());

        assertEquals("ok", call("/sign/call", "{\"accessId\":\"client1\",\"secretKey\":\"secret1\"}").get("data").getAsString());
        assertEquals("您没有该操作无权限", call("/sign/call", "{\"accessId\":\"client1\",\"secretKey\":\"no\"}").get("msg").getAsString());
        assertEquals("您没有该操作无权限", call("/sign/call", "{\"accessId\":\"client2\",\"secretKey\":\"secret2\"}", "X-Forwarded-For", "10.0.0.9").get("msg").getAsString());
        assertEquals("您没有该操作无权限", call("/sign/call", "{\"accessId\":\"client1.ip\",\"secretKey\":\"127.0.0.1\"}").get("msg").getAsString());
    }

    @Test
    void tenantsAndEncryption() throws Exception {
        TestEnv.port();
        // The tenant comes from the App header; the check refuses bad with action 8 on open and
        // api routes, and an expired tenant gets the expiry message.
        new ExampleApp().multiTenant(new ITenantCheck() {
            @Override
            public boolean execute(ZenData data) {
                return !"bad".equals(data.getTenant());
            }
        });
        try {
            assertTrue(get("/open/jsonp", "App", "t1").contains("\"j\""));
            assertEquals(8, JsonKit.parse(get("/open/jsonp", "App", "bad")).get("action").getAsInt());
            assertEquals(8, JsonKit.parse(get("/api/notes", "App", "bad")).get("action").getAsInt());
            ConfigKit.setTenantExpire("t2", true);
            assertEquals("账户已超期", JsonKit.parse(get("/open/jsonp", "App", "t2")).get("msg").getAsString());
            assertEquals("账户已超期", JsonKit.parse(get("/api/notes", "App", "t2")).get("msg").getAsString());
        } finally {
            // Expiry, multi-tenant mode and the registered check are reset so later tests are
            // unaffected.
            ConfigKit.setTenantExpire("t2", false);
            Config.setMultiTenant(false);
            Registry.register((ITenantCheck) null);
        }

        new ExampleApp().encrypted();
        try {
            // The body is AES/ECB/PKCS5 keyed with the MD5 of the token, then Base64; the server
            // decrypts it using the Token header before parsing.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("tk9".getBytes(StandardCharsets.UTF_8)), "AES"));
            String body = Base64.getEncoder().encodeToString(cipher.doFinal("{\"a\":\"secret\"}".getBytes(StandardCharsets.UTF_8)));
            assertEquals("{\"a\":\"secret\"}", call("/open/echo", body, "Token", "tk9").getAsJsonObject("data").get("fields").getAsString());
        } finally {
            Config.setEncrypted(false);
        }
    }

    @Test
    void websocketAndSse() throws Exception {
        TestEnv.port();
        // Socket replies wrap the handler's ZenResult as JSON with action 0; the SSE handler
        // writes one event and closes, which ends the response that get waits on.
        new ExampleApp().websocketHandle((uri, req) -> ZenResult.success(uri + ":" + req.get("a")));
        new ExampleApp().serverSentEventHandle(req -> {
            req.send("hello", "hi " + req.getData().get("q"));
            req.close();
        });
        CompletableFuture<String> reply = new CompletableFuture<>();
        // The ws URL comes from swapping the scheme prefix of the HTTP URL.
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(TestEnv.url("/ws/chat").replace("http", "ws")), new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                reply.complete(data.toString());
                return null;
            }
        }).get(5, TimeUnit.SECONDS);
        socket.sendText("{\"a\":\"b\"}", true);
        assertEquals("{\"action\":0,\"data\":\"/ws/chat:b\"}", reply.get(5, TimeUnit.SECONDS));
        // Each event is written as event and data lines ending in a blank line.
        assertEquals("event:hello\ndata:hi 1\n\n", get("/events?q=1", "Accept", "text/event-stream"));
    }

    @Test
    void optimize() throws Exception {
        TestEnv.port();
        // Mounted under extra, the controller answers at /extra/...; replacing the audit hook
        // changes the reply, and the original is restored in finally for the other tests.
        OptimizeKit.registerController("extra", new OpenController());
        assertEquals("ran", call("/extra/hooked", "").get("data").getAsString());
        OptimizeKit.registerHook("audit", data -> ZenResult.fail("replaced"));
        try {
            assertEquals("replaced", call("/extra/hooked", "").get("msg").getAsString());
        } finally {
            OptimizeKit.registerHook("audit", new AuditHook());
        }
        OptimizeKit.registerBean("b", "bean");
        CountDownLatch fired = new CountDownLatch(1);
        IEvent<Object> timed = model -> fired.countDown();
        // An invalid cron is rejected at registration, and a valid every-second one must fire
        // within 3 s.
        assertThrows(IllegalArgumentException.class, () -> OptimizeKit.registerEvent(timed, "bad"));
        OptimizeKit.registerEvent(timed, "* * * * * ?");
        assertTrue(fired.await(3, TimeUnit.SECONDS));
        assertEquals("bean", zx.BeanContainer.instance().getBean("b"));

        Path out = Files.createTempDirectory("zen");
        // Scans the compiled test classes and writes example/ZenRegistration.java with explicit
        // register calls, which is then compiled against the test classpath.
        OptimizeKit.execute("example", out.toString(), new File("target/test-classes"), false);
        String source = Files.readString(out.resolve("example/ZenRegistration.java"));
        assertTrue(source.contains("OptimizeKit.registerController(\"open\", new example.OpenController());"));
        assertTrue(source.contains("OptimizeKit.registerHook(\"audit\", new example.AuditHook());"));
        assertTrue(source.contains("OptimizeKit.registerEvent(new example.DatavEvent(), null);"));
        Path classes = out.resolve("classes");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
                "-d", classes.toString(), out.resolve("example/ZenRegistration.java").toString()));
        ClassLoader previous = Loader.getClassLoader();
        // The compiled output is loaded by a child loader set on Loader before the server starts.
        // The identity check shows the generated class came from that output rather than the
        // parent, and the previous loader is restored afterwards.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, previous)) {
            Loader.setClassLoader(loader);
            int port = freePort();
            new Server("example", port).start(new ExampleApp(), 0);
            assertTrue(Class.forName("example.ZenRegistration", false, loader).getClassLoader() == loader);
            assertTrue(TestEnv.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/open/jsonp"))).body().contains("\"j\""));
        } finally {
            Loader.setClassLoader(previous);
        }
    }
}
