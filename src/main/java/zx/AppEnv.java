/*
 * Reads environment facts: the app name from Config, a base path from the zen.path setting, and
 * run-mode checks that compare zen.mode against fixed names, ignoring case.
 */
package zx;

// 应用信息与设置
public class AppEnv {

    // self 配置所属的应用
    public static String selfApp() {
        return Config.getAppName();
    }

    // 应用路径：设置 zen.path，默认工作目录
    public static String path() {
        String path = Settings.getProperty("zen.path");
        return path == null ? System.getProperty("user.dir") : path;
    }

    // 运行模式：设置 zen.mode
    private static boolean mode(String mode) {
        // The literal is on the left, so when zen.mode is unset equalsIgnoreCase(null) gives false
        // and every mode check fails.
        return mode.equalsIgnoreCase(Settings.getProperty("zen.mode"));
    }

    // 是否日常环境
    public static boolean isDaily() {
        return mode("daily");
    }

    // 是否试用环境
    public static boolean isTrial() {
        return mode("trial");
    }

    // 是否线上环境
    public static boolean isOnline() {
        return mode("online");
    }

    // 是否演示环境
    public static boolean isDemo() {
        return mode("demo");
    }

    // 是否开发环境
    public static boolean isDev() {
        return mode("dev");
    }
}
