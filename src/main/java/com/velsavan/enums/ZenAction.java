/*
 * Lists the response actions, each with an integer code from 0 to 10; getEnum turns a received
 * code back into its constant.
 */
package com.velsavan.enums;

import lombok.Getter;

@Getter
public enum ZenAction {

    SUCCESS(0),
    REBACK(1),
    JUMP(2),
    REFRESH(3),
    GOLOGIN(4),
    E404(5),
    END(6),
    ORIGINAL(7),
    NOPERMISSION(8),
    FAIL(9),
    REDIRECT(10);

    private final int value;

    ZenAction(int value) {
        this.value = value;
    }

    public static ZenAction getEnum(int value) {
        for (ZenAction param : ZenAction.values()) {
            if (param.value == value) {
                return param;
            }
        }
        // A code with no matching constant yields null, so callers need a null check.
        return null;
    }
}
