/*
 * after has an empty default body, so an implementer needs to provide only before.
 */
package com.velsavan.interfaces;

import com.velsavan.ZenData;
import com.velsavan.ZenResult;

/**
 * 接口钩子：before 返回非 null 时结束调用并以其为结果；after 可查看结果
 */
public interface IHook {

    ZenResult before(ZenData data);

    default void after(ZenData data, ZenResult result) {
    }
}
