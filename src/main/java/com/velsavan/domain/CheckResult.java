/*
 * Holder built only through its all-arguments constructor, with getters and no setters; it also
 * carries the IHook found during the check.
 */
package com.velsavan.domain;

import com.velsavan.ZenResult;
import com.velsavan.interfaces.IHook;

import lombok.AllArgsConstructor;
import lombok.Getter;

// 权限检查结果：end 为真时以 result 结束调用
@Getter
@AllArgsConstructor
public class CheckResult {
    private boolean end;
    private ZenResult result;
    private IHook hook;
}
