/*
 * Keeps data-view results as JSON config entries through ConfigKit, one per id and optionally per
 * tenant. set merges new key/value pairs into the stored result, stamps updateGmt with
 * DateKit.now() and writes it back, which also clears ConfigKit's cached copy. get returns the
 * stored object and, once it is older than its cacheTime, fires an EventKit event carrying the id
 * and tenant.
 */
package com.velsavan.kit;

import com.google.gson.JsonObject;
import com.velsavan.domain.DatavDO;

import java.util.Map;

public class DatavKit {

    public static void set(String id, Map<String, Object> datas) {
        DatavDO ddo = get(id);
        if (ddo == null) ddo = new DatavDO();
        // Keys already present are overwritten and others kept, so set merges rather than
        // replaces.
        for (String key : datas.keySet()) {
            ddo.getResult().put(key, datas.get(key));
        }
        ddo.setUpdateGmt(DateKit.now());
        // ConfigKit.self skips the write when id equals the running app's name.
        ConfigKit.self(id, JsonKit.stringify(ddo));
    }

    public static void set(String tenantId, String id, Map<String, Object> datas) {
        DatavDO ddo = get(tenantId, id);
        if (ddo == null) ddo = new DatavDO();
        for (String key : datas.keySet()) {
            ddo.getResult().put(key, datas.get(key));
        }
        ddo.setUpdateGmt(DateKit.now());
        ConfigKit.selfWidthTenant(tenantId, id, JsonKit.stringify(ddo));
    }

    public static DatavDO get(String tenantId, String id) {
        JsonObject json = ConfigKit.selfWidthTenant(tenantId, id);
        if (json == null) return null;
        long updateGmt = json.get("updateGmt").getAsLong();
        long cacheTime = json.get("cacheTime").getAsInt();
        long now = DateKit.now();
        // Example: updateGmt 1000, cacheTime 300 and now 1400 give 400 > 300, so a refresh event
        // fires.
        if (now - updateGmt > cacheTime) {
            refresh(tenantId, id);
        }
        // The current stored value is returned whether or not a refresh was triggered.
        return JsonKit.parse(json, DatavDO.class);
    }

    public static DatavDO get(String id) {
        JsonObject json = ConfigKit.self(id);
        if (json == null) return null;
        long updateGmt = json.get("updateGmt").getAsLong();
        long cacheTime = json.get("cacheTime").getAsInt();
        long now = DateKit.now();
        if (now - updateGmt > cacheTime) {
            refresh(id);
        }
        return JsonKit.parse(json, DatavDO.class);
    }

    public static void refresh(String id) {
        DatavDO ddo = new DatavDO();
        ddo.setId(id);
        EventKit.trigger(ddo);
    }

    public static void refresh(String tenantId, String id) {
        DatavDO ddo = new DatavDO();
        ddo.setId(id);
        ddo.setTenantId(tenantId);
        EventKit.trigger(ddo);
    }

    public void cleanCache(String tenantId, String id) {
        // Clears the key built from id followed by tenantId, the same one
        // ConfigKit.selfWidthTenant reads.
        ConfigKit.selfRefresh(id + tenantId);
    }

    public void cleanCache(String id) {
        ConfigKit.selfRefresh(id);
    }

}
