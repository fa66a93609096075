/*
 * Holds one tenant check, one SSE handler and one WebSocket handler registered by the application,
 * in static fields. register is overloaded by type, and a later call replaces the earlier one.
 * Getters return null until something is registered, and Invoker.check then skips the tenant
 * check.
 */
package zx;

import com.velsavan.interfaces.IServerSentEventHandle;
import com.velsavan.interfaces.ITenantCheck;
import com.velsavan.interfaces.IWebsocketHandle;

import lombok.Getter;

// 应用注册的租户检查、SSE 与 WebSocket 处理器
public class Registry {

    @Getter
    private static ITenantCheck tenantCheck;

    @Getter
    private static IServerSentEventHandle sentEventHandle;

    @Getter
    private static IWebsocketHandle websocketHandle;

    // 注册租户检查
    public static void register(ITenantCheck check) {
        tenantCheck = check;
    }

    // 注册 SSE 处理器
    public static void register(IServerSentEventHandle handle) {
        sentEventHandle = handle;
    }

    // 注册 WebSocket 处理器
    public static void register(IWebsocketHandle handle) {
        websocketHandle = handle;
    }
}
