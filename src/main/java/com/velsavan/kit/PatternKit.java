/*
 * Checks a whole string against a precompiled \d+ pattern; null and the empty string both return
 * false.
 */
package com.velsavan.kit;

import java.util.regex.Pattern;

/**
 * @apiNote: 正则工具
 */
public class PatternKit {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    // 是否纯数字
    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value).matches();
    }
}
