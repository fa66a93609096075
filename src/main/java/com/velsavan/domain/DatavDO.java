/*
 * Lombok data class; result starts as an empty HashMap, so it is non-null unless it is set to
 * null.
 */
package com.velsavan.domain;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

// 数据视图：result 为其数据，cacheTime 秒后过期
@Data
public class DatavDO {
    private String id;
    private String tenantId;
    private long updateGmt;
    private long cacheTime;
    private Map<String, Object> result = new HashMap<>();
}
