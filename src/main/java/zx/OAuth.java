/*
 * Checks an open-API caller. The property oauth.<accessId> must equal secretKey. When an IP list
 * is set, ip must match one of its comma-separated entries after trimming, and a missing or blank
 * list allows any address.
 */
package zx;

import java.util.Arrays;

// 开放签名校验：设置 oauth.<accessId> 为密钥，oauth.<accessId>.ip 为允许的地址（逗号分隔）；以 .ip 结尾的 accessId 不是客户端
public class OAuth {

    public static boolean verify(String accessId, String secretKey, String ip) {
        // Ids ending in .ip are refused, so the key that holds an IP list can never be used as a
        // secret.
        if (accessId.endsWith(".ip")) return false;
        String secret = Settings.getProperty("oauth." + accessId);
        if (secret == null || !secret.equals(secretKey)) return false;
        String ips = Settings.getProperty("oauth." + accessId + ".ip");
        return ips == null || ips.isBlank() || Arrays.stream(ips.split(",")).map(String::trim).anyMatch(item -> item.equals(ip));
    }
}
