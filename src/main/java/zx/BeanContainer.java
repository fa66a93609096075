/*
 * Process-wide registry, reached through instance(), that keeps controllers, hooks and beans keyed
 * by name and events keyed by class name. All four maps are ConcurrentHashMap instances. getEvents
 * is the collection EventDispatcher.dispatch walks when a model is sent.
 */
package zx;

import com.velsavan.ZenController;
import com.velsavan.interfaces.IEvent;
import com.velsavan.interfaces.IHook;
import com.velsavan.kit.StringKit;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 控制器、钩子、事件与引用类的容器
public class BeanContainer {

    private static final BeanContainer INSTANCE = new BeanContainer();

    private final Map<String, ZenController> controllers = new ConcurrentHashMap<>();
    private final Map<String, IHook> hooks = new ConcurrentHashMap<>();
    private final Map<String, IEvent<?>> events = new ConcurrentHashMap<>();
    private final Map<String, Object> beans = new ConcurrentHashMap<>();

    // 唯一实例
    public static BeanContainer instance() {
        return INSTANCE;
    }

    // 注册控制器
    public void registerController(String name, ZenController controller) {
        // put replaces any controller already stored under that name; registerHook and
        // registerBean behave the same way.
        controllers.put(name, controller);
    }

    // 注册钩子
    public void registerHook(String name, IHook hook) {
        hooks.put(name, hook);
    }

    // 注册事件；同类事件只注册一次，crontab 非空时按其定时执行（格式错误时抛出，不注册）
    public void registerEvent(IEvent<?> event, String crontab) {
        // Scheduling runs before the map insert, so a malformed crontab throws before anything is
        // stored. A second instance of a class that is already registered is still scheduled, but
        // it is not stored.
        if (StringKit.isNotEmpty(crontab)) EventDispatcher.schedule(event, crontab);
        events.putIfAbsent(event.getClass().getName(), event);
    }

    // 注册引用类
    public void registerBean(String name, Object target) {
        beans.put(name, target);
    }

    // 按名称取控制器
    public ZenController getController(String name) {
        return controllers.get(name);
    }

    // 按名称取钩子
    public IHook getHook(String name) {
        return hooks.get(name);
    }

    // 全部事件
    public Collection<IEvent<?>> getEvents() {
        // Returns the map's live values view, not a copy.
        return events.values();
    }

    // 按名称取引用类
    public Object getBean(String name) {
        return beans.get(name);
    }
}
