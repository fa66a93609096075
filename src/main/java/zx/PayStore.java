/*
 * Stores payments in zen_pay and creates the table on first use through Jdbc.write and Jdbc.read.
 * The attach and result maps are saved as JSON text and turned back into maps before each row
 * becomes a PayDO. Status drives the flow: 0 is pending, finish sets 2, and 2 or 4 count as
 * finished.
 */
package zx;

import com.velsavan.domain.PayDO;
import com.velsavan.kit.JsonKit;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// 支付表 zen_pay；attach 与 result 存为 json
public class PayStore {

    /**
     * orderId is indexed for lookups by getByOrderId.
     */
    static final String TABLE = "CREATE TABLE IF NOT EXISTS zen_pay (id VARCHAR(32) NOT NULL PRIMARY KEY, orderId VARCHAR(64), channel VARCHAR(64), "
            + "amount BIGINT, type INT, scene VARCHAR(64), appId VARCHAR(128), openId VARCHAR(128), attach TEXT, uid VARCHAR(64), "
            + "status INT NOT NULL DEFAULT 0, tradeId VARCHAR(128), result TEXT, INDEX (orderId))";

    // 存入支付
    static void insert(PayDO p) {
        Jdbc.write(TABLE, "INSERT INTO zen_pay (id, orderId, channel, amount, type, scene, appId, openId, attach, uid, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                p.getId(), p.getOrderId(), p.getChannel(), p.getAmount(), p.getType(), p.getScene(), p.getAppId(), p.getOpenId(),
                JsonKit.stringify(p.getAttach()), p.getUid(), p.getStatus());
    }

    // 读取支付
    public static PayDO get(String id) {
        List<PayDO> list = select("WHERE id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    // 删除支付
    public static void remove(String id) {
        Jdbc.write(TABLE, "DELETE FROM zen_pay WHERE id = ?", id);
    }

    // 按订单与方向读取
    public static PayDO getByOrderId(String orderId, int type) {
        List<PayDO> list = select("WHERE orderId = ? AND type = ?", orderId, type);
        // If several rows match, the first one the database returns is used. No match gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    // 是否已完成（状态 2 或 4）
    public static boolean isFinished(String id) {
        return !filterFinished(List.of(id)).isEmpty();
    }

    // 已完成的支付 id
    public static List<String> filterFinished(List<String> ids) {
        // An empty list returns at once, because IN () is not valid SQL.
        if (ids.isEmpty()) return ids;
        // One ? per id: three ids give "?, ?, ?", bound as IN (?, ?, ?).
        String marks = String.join(", ", Collections.nCopies(ids.size(), "?"));
        // Ids come back in database order, not input order. Unknown and unfinished ids are
        // dropped.
        return select("WHERE status IN (2, 4) AND id IN (" + marks + ")", ids.toArray()).stream().map(PayDO::getId).collect(Collectors.toList());
    }

    // 更新状态
    public static void updateStatus(String id, int status) {
        Jdbc.write(TABLE, "UPDATE zen_pay SET status = ? WHERE id = ?", status, id);
    }

    // 完成并记录结果
    public static void finish(String id, Map<String, Object> result) {
        // Status 2 and the result are written in one statement.
        Jdbc.write(TABLE, "UPDATE zen_pay SET status = 2, result = ? WHERE id = ?", JsonKit.stringify(result), id);
    }

    // 设置交易号
    public static void setTradeId(String id, String tradeId) {
        Jdbc.write(TABLE, "UPDATE zen_pay SET tradeId = ? WHERE id = ?", tradeId, id);
    }

    // 待处理的支付
    public static List<PayDO> queue() {
        return queryByStatus(0);
    }

    // 按状态查询
    public static List<PayDO> queryByStatus(int status) {
        return select("WHERE status = ?", status);
    }

    // 待确认的支付（状态 2）
    public static List<PayDO> unaffirm() {
        return queryByStatus(2);
    }

    private static List<PayDO> select(String where, Object... args) {
        return Jdbc.read(TABLE, "SELECT * FROM zen_pay " + where, args).stream().map(row -> {
            // These columns are parsed before JsonKit.parse, so PayDO receives maps instead of
            // JSON strings.
            row.put("attach", JsonKit.parseAsMap((String) row.get("attach")));
            row.put("result", JsonKit.parseAsMap((String) row.get("result")));
            return JsonKit.parse(row, PayDO.class);
        }).collect(Collectors.toList());
    }
}
