/*
 * Lombok data record of one payment; amount is a long, and attach and result are free-form maps
 * with no initial value, so they stay null until set.
 */
package com.velsavan.domain;

import java.util.Map;

import lombok.Data;

// 支付：type 0 充值、1 退款；status 0 待处理、2 完成、3 失败、4 确认
@Data
public class PayDO {
    private String id;
    private String orderId;
    private String channel;
    private long amount;
    private int type;
    private String scene;
    private String appId;
    private String openId;
    private Map<String, Object> attach;
    private String uid;
    private int status;
    private String tradeId;
    private Map<String, Object> result;
}
