/*
 * Static entry points that forward to Packager and to the BeanContainer singleton, registering
 * controllers, hooks, cron-scheduled events and named beans.
 */
package com.velsavan.kit;

import com.velsavan.ZenController;
import com.velsavan.interfaces.IEvent;
import com.velsavan.interfaces.IHook;

import java.io.File;

import zx.BeanContainer;
import zx.Packager;

/**
 * @apiNote: 优化工具
 */
public class OptimizeKit {

    /**
     * 执行优化处理
     */
    public static void execute(String packageName, String outputPath, File baseDir, boolean localy) throws Exception {
        // Arguments go to Packager.run in the same order, and its exceptions propagate to the
        // caller.
        Packager.run(packageName, outputPath, baseDir, localy);
    }

    /**
     * 注册接口控制类
     */
    public static void registerController(String name, ZenController controller) {
        BeanContainer.instance().registerController(name, controller);
    }

    /**
     * 注册接口钩子
     */
    public static void registerHook(String hookName, IHook hook) {
        BeanContainer.instance().registerHook(hookName, hook);
    }

    /**
     * 注册定时事件
     */
    public static void registerEvent(IEvent<?> event, String crontab) {
        BeanContainer.instance().registerEvent(event, crontab);
    }

    /**
     * 注册引用类
     */
    public static void registerBean(String name, Object target) {
        try {
            // Unlike the other registration methods, failures here are caught and only printed, so
            // a failed bean registration does not stop the caller.
            BeanContainer.instance().registerBean(name, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
