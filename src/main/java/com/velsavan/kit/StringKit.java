/*
 * String helpers: emptiness checks that treat Gson JSON null as empty, snake-to-camel conversion,
 * and ids built from a time value plus a counter.
 */
package com.velsavan.kit;

import com.google.gson.JsonElement;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @apiNote: 字符串工具
 */
public class StringKit {

    // shortId 的序号尾部
    private static final AtomicInteger SEQUENCE = new AtomicInteger(ThreadLocalRandom.current().nextInt());

    // null、空串或 json null 为空
    public static boolean isEmpty(Object value) {
        if (value == null) return true;
        // A JsonElement counts as empty only when it is JSON null, so a JSON string primitive
        // holding "" is not empty here.
        if (value instanceof JsonElement) return ((JsonElement) value).isJsonNull();
        return value.toString().isEmpty();
    }

    // 非空字符串
    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    // 下划线转驼峰：user_name -> userName
    public static String toCamelCase(String name) {
        if (name == null || name.indexOf('_') < 0) return name;
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                // An underscore capitalizes the next character only once some output exists, so
                // _name stays name; runs of underscores collapse, e.g. a__b becomes aB.
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    // 短ID：前8位为十六进制秒数，后8位为序号
    public static String shortId() {
        // The counter starts at a random int and wraps. A negative counter value prints as its
        // unsigned 32-bit hex, so the sequence half is always eight digits.
        return String.format("%08x%08x", DateKit.now(), SEQUENCE.getAndIncrement());
    }
}
