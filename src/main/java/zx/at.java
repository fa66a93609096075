package zx;

// 应用信息与设置
public class at {

    // self 配置所属的应用
    public static String h() {
        return Config.getAppName();
    }

    // 应用路径：设置 zen.path，默认工作目录
    public static String k() {
        String path = Settings.getProperty("zen.path");
        return path == null ? System.getProperty("user.dir") : path;
    }

    // 运行模式：设置 zen.mode
    private static boolean mode(String mode) {
        return mode.equalsIgnoreCase(Settings.getProperty("zen.mode"));
    }

    // 是否日常环境
    public static boolean b() {
        return mode("daily");
    }

    // 是否试用环境
    public static boolean c() {
        return mode("trial");
    }

    // 是否线上环境
    public static boolean d() {
        return mode("online");
    }

    // 是否演示环境
    public static boolean e() {
        return mode("demo");
    }

    // 是否开发环境
    public static boolean f() {
        return mode("dev");
    }
}
