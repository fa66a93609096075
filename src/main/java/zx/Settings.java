/*
 * Supplies configuration values: a JVM system property with the same key wins, otherwise
 * application.properties from the classpath is used. The file is read on first lookup and again on
 * every load call, and a missing file leaves an empty set.
 */
package zx;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

// 配置源：类路径 application.properties，同名 JVM 系统属性优先
public class Settings {

    private static Properties properties;

    // 重新读取 application.properties
    public static synchronized void load() {
        Properties loaded = new Properties();
        String text = Resources.read("application.properties");
        if (text != null) {
            try {
                loaded.load(new StringReader(text));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        properties = loaded;
    }

    // 读取配置，未设置为 null
    public static String getProperty(String key) {
        String value = System.getProperty(key);
        if (value != null) return value;
        if (properties == null) load();
        return properties.getProperty(key);
    }

    // 读取配置，未设置时取默认值
    public static String getProperty(String key, String defValue) {
        // Example: a key set nowhere gives defValue, while a key set to an empty string gives the
        // empty string.
        String value = getProperty(key);
        return value == null ? defValue : value;
    }
}
