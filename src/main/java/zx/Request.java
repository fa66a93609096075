/*
 * Turns one Undertow exchange into plain values: method, path, client address, headers matched
 * without regard to case, and query parameters. For a blocking exchange it also holds either the
 * raw body or the multipart fields and uploaded files. Request.of copies the headers and reads the
 * body through the shared multipart parser factory. The constructor alone leaves body, fields and
 * files empty. getParameter looks at query parameters before form fields.
 */
package zx;

import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.form.FormData;
import io.undertow.server.handlers.form.FormDataParser;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.server.handlers.form.MultiPartParserDefinition;
import io.undertow.util.HeaderValues;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// 一次请求：方法、路径、请求头、参数、请求体与上传文件
public class Request {

    /**
     * Only the multipart parser is registered, so createParser returns null for any other content
     * type and Request.of then reads the raw body instead; parts without a charset decode as
     * UTF-8.
     */
    private static final FormParserFactory MULTIPART = FormParserFactory.builder(false).addParser(new MultiPartParserDefinition()).withDefaultCharset("UTF-8").build();

    private final String method;
    private final String path;
    private final String remoteAddr;
    /**
     * Case-insensitive ordering lets getHeader("content-type") find Content-Type, and names that
     * differ only in case share one entry.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> parameters;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<UploadFile> files = new ArrayList<>();
    /**
     * Stays empty unless Request.of reads a non-multipart blocking body, so getInputStream never
     * wraps null.
     */
    private byte[] body = new byte[0];

    public Request(String method, String path, Map<String, String> headers, String queryString, String remoteAddr) {
        this.method = method;
        this.path = path;
        this.headers.putAll(headers);
        this.parameters = parseQuery(queryString);
        this.remoteAddr = remoteAddr;
    }

    // 由 http 请求建立；阻塞模式下读取请求体或 multipart 表单
    public static Request of(HttpServerExchange exchange) throws IOException {
        // Only the first value of each header is kept.
        Map<String, String> headers = new HashMap<>();
        for (HeaderValues values : exchange.getRequestHeaders()) {
            headers.put(values.getHeaderName().toString(), values.getFirst());
        }
        Request request = new Request(exchange.getRequestMethod().toString(), exchange.getRequestPath(), headers,
                exchange.getQueryString(), exchange.getSourceAddress().getAddress().getHostAddress());
        // A non-blocking exchange comes back without anything read. Server's SSE path calls this
        // before startBlocking, so SSE data has no body.
        if (!exchange.isBlocking()) return request;
        FormDataParser parser = MULTIPART.createParser(exchange);
        if (parser == null) {
            request.body = exchange.getInputStream().readAllBytes();
            return request;
        }
        FormData form = parser.parseBlocking();
        // A repeated text field keeps its last value. Each file part is copied fully into memory,
        // and its stream is closed after reading.
        for (String name : form) {
            for (FormData.FormValue value : form.get(name)) {
                if (value.isFileItem()) {
                    try (InputStream in = value.getFileItem().getInputStream()) {
                        request.files.add(new UploadFile(value.getFileName(), in.readAllBytes()));
                    }
                } else {
                    request.fields.put(name, value.getValue());
                }
            }
        }
        return request;
    }

    // 解析 a=1&b=2 形式的参数
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        // Example: "a=1&&b&x=p+q&a=2" gives {a=2, b="", x="p q"}. Empty pairs are skipped, a key
        // without = gets an empty value, and + decodes to a space. A later duplicate replaces the
        // value but keeps the first position. "k=a=b" splits at the first =, giving "a=b". A bad
        // percent escape makes URLDecoder throw.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // 请求头
    public String getHeader(String name) {
        return headers.get(name);
    }

    // 查询参数或表单字段
    public String getParameter(String name) {
        String value = parameters.get(name);
        // A query parameter shadows a form field of the same name; the result is null when neither
        // has it.
        return value == null ? fields.get(name) : value;
    }

    // 全部查询参数
    public Map<String, String> getParameters() {
        return parameters;
    }

    // multipart 表单字段
    public Map<String, String> getFields() {
        return fields;
    }

    // 请求方法
    public String getMethod() {
        return method;
    }

    // 请求路径
    public String getPath() {
        return path;
    }

    // 请求体
    public InputStream getInputStream() {
        // Each call returns a new stream, so the body can be read more than once.
        return new ByteArrayInputStream(body);
    }

    // 上传的文件
    public List<UploadFile> getFiles() {
        return files;
    }

    // 客户端地址
    public String getRemoteAddr() {
        return remoteAddr;
    }
}
