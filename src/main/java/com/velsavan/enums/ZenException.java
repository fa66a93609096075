/*
 * Names the standard failure outcomes, each pairing a ZenAction with a user-facing message.
 * asResult builds a failed ZenResult from that message and sets the action on it, and asBytes
 * serializes the same result with toBytes(). toString() returns the message alone.
 */
package com.velsavan.enums;

import com.velsavan.ZenResult;

import lombok.Getter;

@Getter
public enum ZenException {
    FAIL(ZenAction.FAIL, "服务正忙，请稍后再试"),
    METHOD_ERROR(ZenAction.FAIL, "请求类型错误"),
    ENGINE_FAIL(ZenAction.FAIL, "内部错误"),
    TRAIL_FAIL(ZenAction.FAIL, "试用环境不支持该操作"),
    EXPIRE_FAIL(ZenAction.FAIL, "账户已超期"),
    ENGINE_API_NOT_FOUND(ZenAction.FAIL, "接口不存在"),
    RESOURCE_NOT_FOUND(ZenAction.FAIL, "资源不存在"),
    ENGINE_PREPARE_FILE(ZenAction.FAIL, "预处理异常"),
    DUPLICATE(ZenAction.FAIL, "该条数据已存在"),
    NO_PERMISSION(ZenAction.NOPERMISSION, "您没有该操作无权限"),
    USER_TAG_ERROR(ZenAction.FAIL, "用户标签必须在12到63之间"),
    NO_LOGIN(ZenAction.GOLOGIN, "");

    private final ZenAction action;

    private final String message;


    ZenException(ZenAction action, String message) {
        this.action = action;
        this.message = message;
    }

    /**
     * Each call builds a new ZenResult, so callers can change the one they get without affecting
     * later calls.
     */
    public final ZenResult asResult() {
        return ZenResult.fail(message).setAction(action);
    }

    /**
     * Joins the extra text with a full-width colon, as asBytes(String) does.
     */
    public final ZenResult asResult(String msg) {
        return ZenResult.fail(message + "：" + msg).setAction(action);
    }

    /**
     * The bytes are whatever ZenResult.toBytes() writes for the failed result that asResult()
     * builds.
     */
    public final byte[] asBytes() {
        return this.asResult().toBytes();
    }

    public final byte[] asBytes(String info) {
        return this.asResult(info).toBytes();
    }

    @Override
    public final String toString() {
        return message;
    }
}
