/*
 * Runs IEvent callbacks on a shared two-thread daemon scheduler. dispatch sends a model to each
 * registered event whose declared type argument equals the model's class. DelayedEvent and cancel
 * manage delayed dispatch through PENDING, and schedule reruns an event at each cron time.
 * Exceptions thrown by events are logged and not propagated.
 */
package zx;

import com.velsavan.interfaces.IEvent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.quartz.CronExpression;

// 事件分发：异步、延时与定时执行
@Slf4j
public class EventDispatcher {

    /**
     * Daemon threads do not keep the JVM alive, and two threads cap how many event tasks run at
     * once.
     */
    static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "zen-event");
        thread.setDaemon(true);
        return thread;
    });

    // 等待中的延时事件
    static final Map<Object, ScheduledFuture<?>> PENDING = new ConcurrentHashMap<>();

    // 把模型交给类型参数为其类的每个事件，在其他线程执行
    public static void dispatch(Object model) {
        for (IEvent<?> event : BeanContainer.instance().getEvents()) {
            // This is an exact class match. A subclass model is skipped, as is an event that gets
            // IEvent through a superclass, because modelType reads only the class's own direct
            // interfaces.
            if (modelType(event) == model.getClass()) EXECUTOR.execute(() -> run(event, model));
        }
    }

    // 取消模型的延时事件
    public static void cancel(Object model) {
        ScheduledFuture<?> future = PENDING.remove(model);
        // Passing false lets a dispatch that is already running finish; a null future means it
        // already ran or was never scheduled.
        if (future != null) future.cancel(false);
    }

    // 按 crontab 的每个触发时间执行事件
    public static void schedule(IEvent<?> event, String crontab) {
        Date next;
        try {
            // Only the next fire time is computed; each run schedules the one after it.
            next = new CronExpression(crontab).getNextValidTimeAfter(new Date());
        } catch (ParseException e) {
            throw new IllegalArgumentException(crontab, e);
        }
        // When no future fire time exists, the event stops being scheduled.
        if (next == null) return;
        EXECUTOR.schedule(() -> {
            run(event, null);
            // The next run is scheduled after run returns. run swallows exceptions, so a failing
            // event keeps its schedule.
            schedule(event, crontab);
        }, next.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    private static void run(IEvent<?> event, Object model) {
        try {
            ((IEvent<Object>) event).execute(model);
        } catch (Exception e) {
            log.error("事件执行异常", e);
        }
    }

    // 事件的类型参数
    private static Type modelType(IEvent<?> event) {
        for (Type type : event.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == IEvent.class) {
                // Returns the argument of IEvent<T> as declared directly on the class, e.g. a
                // class implementing IEvent<PayDO> gives PayDO. A raw implementation or a lambda
                // gives null.
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return null;
    }
}
