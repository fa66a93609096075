/*
 * Static, process-wide settings with Lombok static accessors. Table-schema caching is on by
 * default, and the cache prefix is the app name, which stays null until set.
 */
package zx;

import lombok.Getter;
import lombok.Setter;

// 运行中应用的设置
public class Config {

    @Getter
    @Setter
    private static String appName; // 应用名称

    @Getter
    @Setter
    private static boolean multiTenant; // 是否多租户

    @Getter
    @Setter
    private static boolean encrypted; // 是否加密

    @Getter
    @Setter
    private static boolean cacheEnabled = true; // 是否缓存表结构

    // 缓存键前缀，即应用名称
    public static String getPrefix() {
        return appName;
    }
}
