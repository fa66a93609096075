/*
 * Runtime annotation placed on a controller type, naming the single ZenRole that may access it.
 */
package com.velsavan.annotation;

import com.velsavan.enums.ZenRole;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 控制器的访问角色
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AccessRole {
    ZenRole value();
}
