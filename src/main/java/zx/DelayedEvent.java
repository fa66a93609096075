/*
 * The constructor schedules dispatch on EventDispatcher's executor, keyed by model in PENDING; the
 * task removes its entry before dispatching.
 */
package zx;

import java.util.concurrent.TimeUnit;

// 延时事件：delay 秒后分发模型，EventDispatcher.cancel(model) 可在此前取消
public class DelayedEvent {

    public DelayedEvent(Object model, int delay) {
        EventDispatcher.PENDING.put(model, EventDispatcher.EXECUTOR.schedule(() -> {
            EventDispatcher.PENDING.remove(model);
            EventDispatcher.dispatch(model);
        }, delay, TimeUnit.SECONDS));
    }
}
