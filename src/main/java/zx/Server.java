/*
 * Runs the application's Undertow listener and routes every request itself. handleRequest first
 * hands WebSocket upgrades and event-stream requests to their registered handlers, then moves off
 * the IO thread and switches to blocking mode. It splits the path at its first segment: storage
 * reads or signed-writes files, api runs a named engine api after an anonymous-role check, and any
 * other segment names a controller. Non-storage results go out as JSON with status 200, wrapped in
 * a callback for JSONP methods. One cached thread pool runs SSE and WebSocket work.
 */
package zx;

import com.velsavan.ZenApp;
import com.velsavan.ZenController;
import com.velsavan.ZenData;
import com.velsavan.ZenResult;
import com.velsavan.annotation.MethodType;
import com.velsavan.domain.CheckResult;
import com.velsavan.domain.SseRequest;
import com.velsavan.enums.ZenException;
import com.velsavan.enums.ZenMethod;
import com.velsavan.enums.ZenRole;
import com.velsavan.interfaces.IServerSentEventHandle;
import com.velsavan.interfaces.IWebsocketHandle;
import com.velsavan.kit.ConfigKit;
import com.velsavan.kit.JsonKit;

import io.github.classgraph.ClassGraph;
import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.sse.ServerSentEventHandler;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.BufferedTextMessage;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;
import io.undertow.websockets.spi.WebSocketHttpExchange;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.extern.slf4j.Slf4j;

// 应用的 http 服务：控制器、api、WebSocket、SSE 与存储
@Slf4j
public class Server implements HttpHandler {

    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Shared by the SSE and WebSocket handlers so their work leaves the IO threads; the pool adds
     * a thread whenever no idle one is free.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final String basePackage;
    private final int port;

    public Server(String basePackage, Integer port) {
        this.basePackage = basePackage;
        this.port = port;
    }

    // 注册包中的类，预加载后监听端口
    public void start(ZenApp app, long startMillis) {
        try {
            // Loading and initialising the class named basePackage + "." + Packager.CLASS_NAME
            // replaces scanning. The ClassGraph scan and per-class register run only when that
            // class is absent.
            try {
                Class.forName(basePackage + "." + Packager.CLASS_NAME, true, Loader.getClassLoader());
            } catch (ClassNotFoundException e) {
                for (Class<?> clazz : Packager.scan(new ClassGraph().overrideClassLoaders(Loader.getClassLoader()), basePackage)) {
                    Packager.register(clazz);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Preloading runs before the listener starts, so it is finished before any request
        // arrives.
        if (app.preload()) DataEngine.preload();
        // Binds all interfaces on the configured port.
        Undertow.builder().addHttpListener(port, "0.0.0.0").setHandler(this).build().start();
        log.info("{} started on port {} in {} ms", Config.getAppName(), port, System.currentTimeMillis() - startMillis);
    }

    @Override
    public void handleRequest(HttpServerExchange exchange) throws Exception {
        String upgrade = exchange.getRequestHeaders().getFirst("Upgrade");
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        // An upgrade is taken only when a WebSocket handler is registered; otherwise the request
        // falls through to normal routing.
        if ("websocket".equalsIgnoreCase(upgrade) && Registry.getWebsocketHandle() != null) {
            Handlers.websocket(this::websocket).handleRequest(exchange);
            return;
        }
        // Request.of runs here before startBlocking, so data carries headers and query parameters
        // but no body.
        if (accept != null && accept.contains("text/event-stream") && Registry.getSentEventHandle() != null) {
            IServerSentEventHandle handle = Registry.getSentEventHandle();
            ZenData data = new ZenData(Request.of(exchange));
            // Runs when the event connection opens. The handler runs on WORKERS so a long stream
            // does not hold an IO thread, and an exception closes the connection.
            new ServerSentEventHandler((connection, lastEventId) -> WORKERS.execute(() -> {
                try {
                    handle.excute(new SseRequest(exchange.getRequestPath(), data, connection));
                } catch (Exception e) {
                    log.error("SSE 异常 {}", exchange.getRequestPath(), e);
                    connection.shutdown();
                }
            })).handleRequest(exchange);
            return;
        }
        // The blocking reads below are not allowed on an IO thread. handleRequest therefore runs
        // again from the top on a worker thread, where the upgrade and SSE checks fail the same
        // way.
        if (exchange.isInIoThread()) {
            exchange.dispatch(this);
            return;
        }
        exchange.startBlocking();
        Response response = new Response(exchange);
        // Examples: "/note/add" gives ["note","add"], "/api/a/b" gives ["api","a/b"], and "/" or
        // "/storage" give one element, which ends as RESOURCE_NOT_FOUND.
        String[] parts = exchange.getRequestPath().substring(1).split("/", 2);
        // Storage is handled before Request.of, which would otherwise read a non-multipart PUT
        // body into memory first.
        if (parts[0].equals("storage") && parts.length == 2) {
            storage(exchange, response, parts[1]);
            return;
        }
        Request request = Request.of(exchange);
        ZenResult result;
        String callback = null;
        try {
            if (parts.length < 2) {
                result = ZenException.RESOURCE_NOT_FOUND.asResult();
            } else if (parts[0].equals("api")) {
                ZenData data = new ZenData(request);
                // If the check ends the request, its result is returned and the api named by the
                // rest of the path does not run.
                CheckResult check = Invoker.check(data, ZenRole.ANONYMITY, ZenMethod.ALL, null);
                result = check.isEnd() ? check.getResult() : ConfigKit.getZenEngine().execute(parts[1], data);
            } else {
                ZenController controller = BeanContainer.instance().getController(parts[0]);
                if (controller == null) {
                    result = ZenException.RESOURCE_NOT_FOUND.asResult();
                } else {
                    result = controller.$excute(parts[1], new ZenData(request), request, response);
                    // The callback name is read only after the controller call returns and only
                    // for JSONP methods; a missing callback parameter means plain JSON.
                    if (jsonp(controller, parts[1])) callback = request.getParameter("callback");
                }
            }
        } catch (Exception e) {
            // Any exception becomes a fail result carrying its message, still sent with status
            // 200.
            log.error("请求异常 {}", exchange.getRequestPath(), e);
            result = ZenResult.fail(e.getMessage());
        }
        // Example: callback "cb" and result {"a":1} are sent as cb({"a":1}) with a JavaScript
        // content type.
        String json = JsonKit.stringify(result);
        if (callback != null) {
            response.send(200, "application/javascript; charset=utf-8", (callback + "(" + json + ")").getBytes(StandardCharsets.UTF_8));
        } else {
            response.send(200, JSON, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    // 方法是否为 JSONP
    private static boolean jsonp(ZenController controller, String name) {
        // Any public method with this name that is marked JSONP counts, overloads included.
        for (Method method : controller.getClass().getMethods()) {
            MethodType type = method.getAnnotation(MethodType.class);
            if (method.getName().equals(name) && type != null && type.value() == ZenMethod.JSONP) return true;
        }
        return false;
    }

    // 存储：GET 读取文件，带有效签名的 PUT 写入文件
    private static void storage(HttpServerExchange exchange, Response response, String path) throws Exception {
        // Only PUT writes, and it needs valid expires and signature query parameters; every other
        // method reads the file.
        if (exchange.getRequestMethod().toString().equals("PUT")) {
            Map<String, String> query = Request.parseQuery(exchange.getQueryString());
            if (!Storage.verify(path, query.get("expires"), query.get("signature"))) {
                response.send(403, JSON, ZenException.NO_PERMISSION.asBytes());
                return;
            }
            Storage.put(exchange.getInputStream(), path);
            response.send(200, JSON, ZenResult.success(path).toBytes());
            return;
        }
        // try-with-resources accepts a null resource, so the missing-file branch needs no separate
        // close.
        try (InputStream in = Storage.getAsStream(path)) {
            if (in == null) {
                response.send(404, JSON, ZenException.RESOURCE_NOT_FOUND.asBytes());
            } else {
                // The whole file is read into memory before sending.
                response.send(200, "application/octet-stream", in.readAllBytes());
            }
        }
    }

    // WebSocket：每条文本消息的 json 作为 ZenData 交给处理器，回写其结果；出错时回写失败
    private void websocket(WebSocketHttpExchange exchange, WebSocketChannel channel) {
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
        String uri = exchange.getRequestURI();
        // The handshake's headers, query and client address are captured once, and every message
        // on this channel shares that Request.
        Request request = new Request("GET", uri, headers, exchange.getQueryString(), channel.getSourceAddress().getAddress().getHostAddress());
        IWebsocketHandle handle = Registry.getWebsocketHandle();
        channel.getReceiveSetter().set(new AbstractReceiveListener() {
            @Override
            protected void onFullTextMessage(WebSocketChannel channel, BufferedTextMessage message) {
                String text = message.getData();
                // The text is taken on the IO thread and processed on WORKERS. Because messages
                // run concurrently, replies can return in a different order than the messages
                // arrived.
                WORKERS.execute(() -> {
                    ZenResult result;
                    try {
                        // Each message gets its own data object, so fields from one message do not
                        // carry into the next.
                        ZenData data = new ZenData(request);
                        data.setO(JsonKit.parse(text));
                        result = handle.excute(uri, data);
                    } catch (Exception e) {
                        log.error("WebSocket 异常 {}", uri, e);
                        result = ZenResult.fail(e.getMessage());
                    }
                    WebSockets.sendText(JsonKit.stringify(result), channel, null);
                });
            }
        });
        // Receives must be resumed, or the listener never gets messages.
        channel.resumeReceives();
    }
}
