package com.velsavan.kit;

import zx.R;
import zx.bH;

/**
 * Each call is forwarded unchanged. The delayed form only constructs a bH.
 */
public class EventKit {
    public static void trigger(Object model) {
        R.a(model);
    }

    public static void trigger(Object model, int delay) {
        new bH(model, delay);
    }

    /**
     * 取消事件
     *
     * @param task 事件对象
     */
    public static void off(Object task) {
        R.b(task);
    }
}
