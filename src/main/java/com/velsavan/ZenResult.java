/*
 * Builds the object a request returns. success leaves action at its int default 0 and carries
 * data, while fail sets the FAIL action value and a message. setAction returns this so calls can
 * be chained, and toBytes turns the whole object into JSON through JsonKit.
 */
package com.velsavan;

import com.velsavan.enums.ZenAction;
import com.velsavan.kit.JsonKit;

import lombok.Getter;

/**
 * 请求结果：action 为 ZenAction 的值
 */
@Getter
public class ZenResult {

    private int action;
    private String msg;
    private Object data;

    // 成功结果
    public static ZenResult success(Object data) {
        ZenResult result = new ZenResult();
        result.data = data;
        return result;
    }

    // 失败结果
    public static ZenResult fail(String msg) {
        ZenResult result = new ZenResult();
        result.action = ZenAction.FAIL.getValue();
        result.msg = msg;
        return result;
    }

    // 设置动作
    public ZenResult setAction(ZenAction action) {
        this.action = action.getValue();
        return this;
    }

    // json 字节
    public byte[] toBytes() {
        return JsonKit.toByte(this);
    }
}
