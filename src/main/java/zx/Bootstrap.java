/*
 * Loads Settings first and then initializes CacheKit, in that order.
 */
package zx;

import com.velsavan.kit.CacheKit;

// 启动准备：读取设置、初始化缓存
public class Bootstrap {

    public static void init() {
        Settings.load();
        CacheKit.init();
    }
}
