/*
 * Runtime annotation on a method, holding the one ZenMethod request method that the method
 * accepts.
 */
package com.velsavan.annotation;

import com.velsavan.enums.ZenMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 方法允许的请求方式
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodType {
    ZenMethod value();
}
