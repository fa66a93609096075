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

    public void registerController(String name, ZenController controller) {
        controllers.put(name, controller);
    }

    public void registerHook(String name, IHook hook) {
        hooks.put(name, hook);
    }

    // 注册事件；同类事件只注册一次，crontab 非空时按其定时执行
    public void registerEvent(IEvent<?> event, String crontab) {
        if (events.putIfAbsent(event.getClass().getName(), event) == null && StringKit.isNotEmpty(crontab)) {
            R.c(event, crontab);
        }
    }

    public void registerBean(String name, Object target) {
        beans.put(name, target);
    }

    public ZenController getController(String name) {
        return controllers.get(name);
    }

    public IHook getHook(String name) {
        return hooks.get(name);
    }

    public Collection<IEvent<?>> getEvents() {
        return events.values();
    }

    public Object getBean(String name) {
        return beans.get(name);
    }
}
