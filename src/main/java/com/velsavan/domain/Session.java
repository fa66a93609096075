/*
 * Wraps a session id and maps each key to the CacheKit entry session:<id>:<key>; with a null id,
 * get returns null and set does nothing.
 */
package com.velsavan.domain;

import com.velsavan.kit.CacheKit;

// 会话：值存于缓存；没有会话 id 时不存值
public class Session {

    private final String sessionId;

    public Session(String sessionId) {
        this.sessionId = sessionId;
    }

    // 读取会话值
    public String get(String key) {
        return sessionId == null ? null : CacheKit.get("session:" + sessionId + ":" + key);
    }

    // 写入会话值
    public void set(String key, Object value) {
        if (sessionId != null) CacheKit.set("session:" + sessionId + ":" + key, value);
    }
}
