/*
 * Writes an Undertow response: header replaces a response header and returns this for chaining,
 * and send sets status and Content-Type before sending the whole byte array.
 */
package zx;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.HttpString;

import java.nio.ByteBuffer;

// 一次响应
public class Response {

    private final HttpServerExchange exchange;

    public Response(HttpServerExchange exchange) {
        this.exchange = exchange;
    }

    // 设置响应头
    public Response header(String name, String value) {
        exchange.getResponseHeaders().put(HttpString.tryFromString(name), value);
        return this;
    }

    // 写出状态码与内容
    public void send(int status, String contentType, byte[] content) {
        exchange.setStatusCode(status);
        header("Content-Type", contentType);
        // The sender ends the exchange once this buffer is written, so send is the last call made
        // for a request.
        exchange.getResponseSender().send(ByteBuffer.wrap(content));
    }
}
