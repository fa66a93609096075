/*
 * Merges request input into one JsonObject: query parameters first, then form fields, then the
 * body. The body is read in full as UTF-8, decrypted first when Config says requests are
 * encrypted, and then parsed. It is read as a JSON object when it starts with {, or as url-encoded
 * pairs when the Content-Type says so. A later source overwrites an earlier key of the same name.
 */
package zx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 读取请求参数：查询参数、表单字段与 json 请求体（以 { 开头）合为一个 JsonObject
public class ParamReader {

    public static JsonObject read(Request request, String token) {
        JsonObject json = new JsonObject();
        request.getParameters().forEach(json::addProperty);
        request.getFields().forEach(json::addProperty);
        String body;
        try (InputStream in = request.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // An empty body returns early, so decryption is never tried on it.
        if (body.isEmpty()) return json;
        if (Config.isEncrypted()) body = decrypt(body, token);
        String type = request.getHeader("Content-Type");
        // The { test comes before the content type, so a JSON body is used whatever Content-Type
        // says. A body that is neither JSON nor url-encoded is ignored.
        if (body.startsWith("{")) {
            // Nested values stay JSON elements instead of becoming strings.
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Request.parseQuery(body).forEach(json::addProperty);
        }
        return json;
    }

    // 解密：Base64 的 AES/ECB/PKCS5Padding，密钥为 MD5(token)
    public static String decrypt(String body, String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // MD5 yields 16 bytes, which makes the AES key 128 bits.
            byte[] md5 = MessageDigest.getInstance("MD5").digest((token == null ? "" : token).getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding all end up as one IllegalArgumentException
            // with the cause attached.
            throw new IllegalArgumentException("请求解密失败", e);
        }
    }

}
