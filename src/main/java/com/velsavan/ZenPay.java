/*
 * Carries one payment request. The order id, amount and channel are fixed at construction, while
 * scene, app id, open id and attachments are set afterwards. create and refound set the direction
 * field to 0 or 1 and then submit this object to PaySender for the given user, returning its
 * result.
 */
package com.velsavan;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import zx.PaySender;

@Getter
public class ZenPay {

    private String orderId;
    private String channel;

    private long amount;
    private int type; // 支付方向，0充值，1退款

    @Setter
    private String scene; // 支付场景

    @Setter
    private String appId; // 支付appid

    @Setter
    private String openId;

    public ZenPay(String orderId, long amount, String channel) {

        this.orderId = orderId;
        this.amount = amount;
        this.channel = channel;
    }

    // 附加数据
    @Getter(AccessLevel.NONE)
    private Map<String, Object> attachments;

    public Map<String, Object> getAttach() {

        return this.attachments;
    }

    public void setAttach(Map<String, Object> map) {

        this.attachments = map;
    }

    // 发起充值
    public String create(String uid) {

        // The direction must be set before submit because PaySender receives this whole object.
        this.type = 0;
        return PaySender.submit(this, uid);
    }

    // 发起退款
    public String refound(String uid) {

        this.type = 1;
        return PaySender.submit(this, uid);
    }

    public void attach(String key, Object value) {

        // Creates the map on first use; a repeated key replaces the earlier value.
        if (this.attachments == null) this.attachments = new HashMap();
        this.attachments.put(key, value);
    }
}
