/*
 * Stores files under the directory named by storage.path and builds presigned upload addresses for
 * them. Every read, write and delete resolves its path through file, which rejects paths outside
 * the root. preSign makes a new path under a short id, an expiry ten minutes ahead in epoch
 * seconds, and an HMAC-SHA256 hex signature of "path:expires" keyed by storage.secret. verify
 * rebuilds that signature for an incoming PUT and checks the expiry.
 */
package zx;

import com.velsavan.kit.StringKit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// 对象存储：设置 storage.path 的目录；storage.url 为其访问地址，storage.secret 为上传签名密钥
public class Storage {

    // 预签名的有效秒数
    private static final long EXPIRE_SECONDS = 600;

    // 目录内的文件，不能越出目录
    private static Path file(String path) {
        // The root is read from settings on every call.
        Path root = Path.of(Settings.getProperty("storage.path")).toAbsolutePath().normalize();
        // Example with root /srv/store: "a/../b" becomes /srv/store/b and is accepted, while
        // "a/../../x" becomes /srv/x and "/x" resolves to /x, and both throw.
        Path file = root.resolve(path).normalize();
        if (!file.startsWith(root)) throw new IllegalArgumentException(path);
        return file;
    }

    // 写入流，返回路径
    public static String put(InputStream stream, String path) {
        try {
            Path file = file(path);
            // Missing parent directories are created, and an existing file is overwritten.
            Files.createDirectories(file.getParent());
            Files.copy(stream, file, StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 写入文本，返回路径
    public static String put(String path, String content) {
        return put(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), path);
    }

    // 读取文本，不存在为 null
    public static String get(String path) {
        try {
            Path file = file(path);
            return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 读取为流，不存在为 null
    public static InputStream getAsStream(String path) {
        try {
            Path file = file(path);
            // Unlike get, a directory here yields null instead of a read error.
            return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 删除
    public static void remove(String path) {
        try {
            Files.deleteIfExists(file(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 访问地址，路径的各段经百分号编码
    public static String getURL(String path) {
        // Example: "a b/c+d.txt" becomes "a%20b/c%2Bd.txt" after storage.url. The literal + is
        // encoded before spaces turn into %20, and split with -1 keeps empty segments, so "a//b"
        // stays as it is.
        return Settings.getProperty("storage.url") + Arrays.stream(path.split("/", -1))
                .map(part -> URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20")).collect(Collectors.joining("/"));
    }

    // 新路径及其带过期时间与签名的上传地址
    public static Map<String, String> preSign(String filename) {
        String path = StringKit.shortId() + "/" + filename;
        // Epoch seconds now plus 600.
        long expires = System.currentTimeMillis() / 1000 + EXPIRE_SECONDS;
        return Map.of("path", path, "url", getURL(path) + "?expires=" + expires + "&signature=" + sign(path + ":" + expires));
    }

    // 上传签名是否有效且未过期
    public static boolean verify(String path, String expires, String signature) {
        // Up to 18 digits always fits a long, so parseLong cannot overflow.
        if (expires == null || signature == null || !expires.matches("\\d{1,18}")) return false;
        // The upload counts as expired only when expires is earlier than the current second, so
        // the exact second is still valid.
        if (Long.parseLong(expires) < System.currentTimeMillis() / 1000) return false;
        // Compares in constant time. HexFormat.of() writes lowercase, so an uppercase signature
        // fails.
        return MessageDigest.isEqual(sign(path + ":" + expires).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8));
    }

    // HmacSHA256 十六进制签名
    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // An unset storage.secret fails with a NullPointerException, which is rethrown as
            // IllegalStateException.
            mac.init(new SecretKeySpec(Settings.getProperty("storage.secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
