/*
 * Pairs a request path and its data with an Undertow server-sent-events connection. send passes
 * the data and event name with no event id and no completion callback, and close calls shutdown.
 */
package com.velsavan.domain;

import com.velsavan.ZenData;

import io.undertow.server.handlers.sse.ServerSentEventConnection;

import lombok.AllArgsConstructor;
import lombok.Getter;

// 一次 SSE 请求：路径、数据与其连接
@AllArgsConstructor
public class SseRequest {

    @Getter
    private final String path;

    @Getter
    private final ZenData data;

    private final ServerSentEventConnection connection;

    // 发送事件
    public void send(String event, String data) {
        connection.send(data, event, null, null);
    }

    // 发完已排队的事件后关闭连接
    public void close() {
        connection.shutdown();
    }
}
