/*
 * Reads a classpath resource as UTF-8 text through Loader's class loader. One leading slash is
 * stripped because class-loader names are relative, and a missing or unreadable resource gives
 * null.
 */
package zx;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// 类路径资源
public class Resources {

    // 资源的 UTF-8 文本，不存在为 null
    public static String read(String name) {
        try (InputStream in = Loader.getClassLoader().getResourceAsStream(name.startsWith("/") ? name.substring(1) : name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
