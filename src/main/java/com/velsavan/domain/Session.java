package com.velsavan.domain;

import com.velsavan.kit.CacheKit;

// 会话：值存于缓存
public class Session {

    private final String sessionId;

    public Session(String sessionId) {
        this.sessionId = sessionId;
    }

    // 读取会话值
    public String get(String key) {
        return CacheKit.get("session:" + sessionId + ":" + key);
    }

    // 写入会话值
    public void set(String key, Object value) {
        CacheKit.set("session:" + sessionId + ":" + key, value);
    }
}
