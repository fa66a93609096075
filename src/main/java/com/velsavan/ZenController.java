/*
 * Base controller that dispatches a request to one of its own public methods by name. It reads the
 * controller's AccessRole, the method's MethodType (POST when absent) and the optional ZenHook.
 * $check gets these first and can end the call with its own result. Otherwise Invoker runs the
 * method and $after post-processes the outcome. $check and $after are public, overridable
 * delegations to Invoker, and checkOAuth is a separate credential check that subclass methods can
 * call.
 */
package com.velsavan;

import com.velsavan.annotation.AccessRole;
import com.velsavan.annotation.MethodType;
import com.velsavan.annotation.ZenHook;
import com.velsavan.domain.CheckResult;
import com.velsavan.enums.ZenException;
import com.velsavan.enums.ZenMethod;
import com.velsavan.enums.ZenRole;
import com.velsavan.kit.StringKit;

import java.lang.reflect.Method;

import zx.Invoker;
import zx.OAuth;
import zx.Request;
import zx.Response;

abstract public class ZenController {

    // 调用方法
    public ZenResult $excute(String methodName, ZenData zenData, Request request, Response response) throws Exception {

        Class clazz = this.getClass();
        ZenResult zenResult = null;
        // getMethods includes inherited public methods and has no defined order, so with
        // overloaded names the first one listed is the one run.
        Method[] methods = clazz.getMethods();
        CheckResult checkResult = null;

        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                AccessRole controllerZenRole = (AccessRole) clazz.getAnnotation(AccessRole.class); // 获取控制器的权限角色
                MethodType zenMethodAnnotation = method.getAnnotation(MethodType.class); // 获取方法对应允许请求的请求方式
                // Methods without a MethodType annotation are treated as POST-only.
                ZenMethod zenMethod = zenMethodAnnotation == null ? ZenMethod.POST : zenMethodAnnotation.value();
                ZenHook zenHook = method.getAnnotation(ZenHook.class); // 如果有hook，获取hook
                String hook = zenHook == null ? null : zenHook.value();

                // The check runs before invocation; when it reports an end, its result is returned
                // directly and $after is not called.
                checkResult = $check(zenData, controllerZenRole.value(), zenMethod, hook);
                if (checkResult.isEnd()) {
                    return checkResult.getResult();
                }
                zenResult = Invoker.invoke(method, this, zenData);
                break;
            }
        }
        // When no method matches the name, both checkResult and zenResult reach $after as null.
        return $after(checkResult, zenData, zenResult);
    }

    // 权限控制器
    public CheckResult $check(ZenData zenData, ZenRole controllerZenRole, ZenMethod zenMethod, String hook) {

        return Invoker.check(zenData, controllerZenRole, zenMethod, hook);
    }

    /**
     * Requires non-empty accessId and secretKey request parameters, otherwise throws
     * RuntimeException. It then verifies them with OAuth against the connection address and throws
     * the NO_PERMISSION message on failure. It returns normally only when verification succeeds.
     */
    public void checkOAuth(ZenData zenData) {
        String accessId = zenData.get("accessId");
        String secretKey = zenData.get("secretKey");
        if (StringKit.isEmpty(accessId) || StringKit.isEmpty(secretKey)) {
            throw new RuntimeException("授权id或授权密钥错误");
        }
        // 校验连接的对端地址，不取客户端可伪造的转发头
        boolean succeed = OAuth.verify(accessId, secretKey, zenData.getHttpRequest().getRemoteAddr());
        if (!succeed) {
            throw new RuntimeException(ZenException.NO_PERMISSION.getMessage());
        }
    }

    // 执行结果后处理
    public ZenResult $after(CheckResult checkResult, ZenData zenData, ZenResult zenResult) {

        return Invoker.after(checkResult, zenData, zenResult);
    }
}
