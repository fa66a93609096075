/*
 * Names the HTTP-style request methods, plus JSONP and ALL, each carrying its upper-case text, and
 * maps incoming method strings back to constants.
 */
package com.velsavan.enums;

import lombok.Getter;

@Getter
public enum ZenMethod {

    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE"),
    OPTIONS("OPTIONS"),
    PATCH("PATCH"),
    JSONP("JSONP"),
    ALL("ALL");

    private final String value;

    ZenMethod(String value) {
        this.value = value;
    }

    /**
     * The match is exact and case-sensitive, so "get" or an unknown name returns null.
     */
    public static ZenMethod getMethod(String code) {

        for (ZenMethod method : values()) {
            if (method.getValue().equals(code)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Overloads rather than overrides Object.equals, comparing only against the stored text.
     */
    public final boolean equals(String name) {
        return this.value.equals(name);
    }


}
