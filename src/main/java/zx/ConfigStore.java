/*
 * Stores text values under app, tenant and name in the zen_config table through Jdbc, passing the
 * CREATE TABLE IF NOT EXISTS statement along with each query. App-level values use the empty
 * string as the tenant.
 */
package zx;

import java.util.List;
import java.util.Map;

// 按（应用、租户、名称）存于 MariaDB 的 json 配置
public class ConfigStore {

    private static final String TABLE = "CREATE TABLE IF NOT EXISTS zen_config (app VARCHAR(64) NOT NULL, tenant VARCHAR(64) NOT NULL, "
            + "name VARCHAR(128) NOT NULL, value LONGTEXT, PRIMARY KEY (app, tenant, name))";

    // 读取应用配置
    public static String get(String name, String app) {
        return get("", name, app);
    }

    // 读取租户配置
    public static String get(String tenant, String name, String app) {
        List<Map<String, Object>> rows = Jdbc.read(TABLE, "SELECT value FROM zen_config WHERE app = ? AND tenant = ? AND name = ?", app, tenant, name);
        // Returns null when no row matches; the primary key allows at most one row.
        return rows.isEmpty() ? null : (String) rows.get(0).get("value");
    }

    // 写入应用配置
    public static void put(String name, String value, String app) {
        put("", name, value, app);
    }

    // 写入租户配置
    public static void put(String tenant, String name, String value, String app) {
        // Upsert: an existing (app, tenant, name) row has its value replaced. Note that app comes
        // last in the signature but first in the column list.
        Jdbc.write(TABLE, "INSERT INTO zen_config (app, tenant, name, value) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE value = VALUES(value)", app, tenant, name, value);
    }
}
