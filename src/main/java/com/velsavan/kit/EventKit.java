package com.velsavan.kit;

import zx.DelayedEvent;
import zx.EventDispatcher;

/**
 * Each call is forwarded unchanged. The delayed form only constructs a DelayedEvent.
 */
public class EventKit {
    public static void trigger(Object model) {
        EventDispatcher.dispatch(model);
    }

    public static void trigger(Object model, int delay) {
        new DelayedEvent(model, delay);
    }

    /**
     * 取消事件
     *
     * @param task 事件对象
     */
    public static void off(Object task) {
        EventDispatcher.cancel(task);
    }
}
