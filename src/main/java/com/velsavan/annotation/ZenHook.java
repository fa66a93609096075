/*
 * Runtime method annotation carrying one string, a hook name, which can be read by reflection
 * while running.
 */
package com.velsavan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 方法执行前后运行的钩子名称
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ZenHook {
    String value();
}
