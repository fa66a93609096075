/*
 * Lombok data holder; step is an int, so it defaults to 0.
 */
package com.velsavan.domain;

import java.util.Map;

import lombok.Data;

// 流程配置：类型、当前步骤与其配置
@Data
public class FlowConfig {
    private String type;
    private int step;
    private Map<String, Object> config;
}
