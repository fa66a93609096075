/*
 * Facade over one DataEngine that each ZenEngine instance creates for itself. Every method
 * forwards to that engine: API execution by schema or by key, single-row fetch by id or
 * conditions, update, delete, field increment and batch select by ids. The only added logic is in
 * selectEntityByIds, which turns the engine's JSON rows into typed objects.
 */
package com.velsavan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.domain.api.ApiSchema;
import com.velsavan.kit.JsonKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zx.DataEngine;

// api请求入口
public class ZenEngine {

    // 核心引擎
    private final DataEngine engine = new DataEngine();

    /**
     * Runs an API described by a schema, whereas the String overload runs one looked up by its
     * key.
     */
    public ZenResult execute(ApiSchema apiSchema, ZenData zenData) {
        return engine.execute(apiSchema, zenData);
    }

    // 获取实例
    public Map<String, Object> get(String business, String id) {
        return engine.get(business, id);
    }

    public Map<String, Object> get(String business, Map<String, String> where) {
        return engine.get(business, where);
    }

    // 根据主键更新实例
    public void update(String table, String id, Map<String, Object> data) {
        engine.update(table, id, data);
    }

    public void update(String table, Map<String, Object> data, Map<String, String> where) {
        engine.update(table, data, where);
    }

    // 删除
    public void delete(String business, String id) {
        engine.delete(business, id);
    }

    // 获取实例
    public <T> List<T> selectEntityByIds(String table, List<String> ids, Class<T> clazz) {
        // A null result from the engine is passed through as null. Null rows are skipped, so the
        // typed list can be shorter than ids.
        List<JsonObject> list = engine.selectByIds(table, ids);
        if (list == null) return null;
        List<T> entities = new ArrayList();
        for (JsonElement e : list) {
            if (e == null) continue;
            entities.add(JsonKit.parse(e, clazz));
        }
        return entities;
    }

    // 获取实例
    public List<JsonObject> selectByIds(String table, List<String> ids) {
        return engine.selectByIds(table, ids);
    }

    // 字段自增
    public void inc(String table, String id, String field, int count) {
        // The count is passed straight to the engine's increment for the given row and field.
        engine.increment(table, id, field, count);
    }

    // 执行预定义的API请求
    public ZenResult execute(String apiKey, ZenData zenData) {
        return engine.execute(apiKey, zenData);
    }
}
