/*
 * Abstract application entry point that a concrete subclass extends to configure and launch the
 * server. The configuration methods write shared global state: multiTenant and encrypted set flags
 * on Config, and the handler methods register their argument with Registry. start then reads
 * command-line flags, takes the base package and class loader from the concrete subclass, and
 * hands itself and the start timestamp to a new Server.
 */
package com.velsavan;

import com.velsavan.interfaces.IServerSentEventHandle;
import com.velsavan.interfaces.ITenantCheck;
import com.velsavan.interfaces.IWebsocketHandle;
import com.velsavan.kit.PatternKit;

import zx.Bootstrap;
import zx.Config;
import zx.Loader;
import zx.Registry;
import zx.Server;

/**
 * 应用入口
 */
abstract public class ZenApp {

    // 是否多租户
    public void multiTenant() {

        Config.setMultiTenant(true);
    }

    // 是否多租户
    public void multiTenant(ITenantCheck tenantCheck) {

        Config.setMultiTenant(true);
        Registry.register(tenantCheck);
    }

    // 是否加密
    public void encrypted() {

        Config.setEncrypted(true);
    }

    // sse处理监听器
    public void serverSentEventHandle(IServerSentEventHandle sentEventHandle) {

        Registry.register(sentEventHandle);
    }

    // websocket监听器
    public void websocketHandle(IWebsocketHandle websocketHandle) {

        Registry.register(websocketHandle);
    }

    // 应用预加载
    public boolean preload() {

        // Default is false; subclasses override this to change the preload answer.
        return false;
    }

    // 启动
    public void start(String[] args, String appName, Integer port) {

        // Taken before any setup so that the time passed to server.start covers initialisation.
        final long start = System.currentTimeMillis();
        // Bootstrap.init and the app name are applied only when an app name is given.
        if (appName != null) {
            Bootstrap.init();
            Config.setAppName(appName);
        }
        // Any argument beginning with "-c" turns the cache off. For "-p8080", the port becomes
        // 8080. "-pabc" fails the number check and leaves the passed port in place. A later "-p"
        // argument overrides an earlier one.
        for (String arg : args) {
            if (arg.startsWith("-c")) {
                Config.setCacheEnabled(false);
            } else if (arg.startsWith("-p") && PatternKit.isNumber(arg.substring(2))) {
                port = Integer.parseInt(arg.substring(2));
            }
        }
        Class clazz = this.getClass();
        // Uses the runtime subclass, not ZenApp, so a subclass in com.example.app gives the base
        // package "com.example.app".
        String basePackage = clazz.getPackage().getName();
        final Server server = new Server(basePackage, port);
        ClassLoader classLoader = clazz.getClassLoader();
        Loader.setClassLoader(classLoader);
        server.start(this, start);
    }
}
