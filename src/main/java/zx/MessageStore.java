/*
 * Stores messages as rows of zen_message and turns rows back into MessageDO through JsonKit. Every
 * statement passes the CREATE statement to Jdbc.write or Jdbc.read, so the table is created on
 * first use. Status 0 marks a message waiting to be sent, and canSend moves it to 1 with a
 * conditional update.
 */
package zx;

import com.velsavan.domain.MessageDO;
import com.velsavan.kit.JsonKit;

import java.util.List;
import java.util.stream.Collectors;

// 消息表 zen_message
public class MessageStore {

    /**
     * from is quoted with backticks because FROM is an SQL keyword.
     */
    static final String TABLE = "CREATE TABLE IF NOT EXISTS zen_message (id VARCHAR(32) NOT NULL PRIMARY KEY, templateId VARCHAR(128), "
            + "title VARCHAR(255), content TEXT, `from` VARCHAR(128), link VARCHAR(512), mobile VARCHAR(32), receiver TEXT, status INT NOT NULL DEFAULT 0)";

    // 存入消息
    static void insert(MessageDO m) {
        Jdbc.write(TABLE, "INSERT INTO zen_message (id, templateId, title, content, `from`, link, mobile, receiver, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                m.getId(), m.getTemplateId(), m.getTitle(), m.getContent(), m.getFrom(), m.getLink(), m.getMobile(), m.getReceiver(), m.getStatus());
    }

    // 读取消息
    public static MessageDO get(String id) {
        // An unknown id gives null.
        List<MessageDO> list = select("WHERE id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    // 删除消息
    public static void remove(String id) {
        Jdbc.write(TABLE, "DELETE FROM zen_message WHERE id = ?", id);
    }

    // 仍待发送时一步转为状态 1，并发时只有一次成功
    public static boolean canSend(String id) {
        // The status = 0 condition makes the update claim the row. When several senders race, the
        // database changes the row once, so only one call sees a count of 1.
        return Jdbc.write(TABLE, "UPDATE zen_message SET status = 1 WHERE id = ? AND status = 0", id) == 1;
    }

    // 更新状态
    public static void updateStatus(String id, int status) {
        Jdbc.write(TABLE, "UPDATE zen_message SET status = ? WHERE id = ?", status, id);
    }

    // 待发送的消息
    public static List<MessageDO> queue() {
        return select("WHERE status = 0");
    }

    private static List<MessageDO> select(String where, Object... args) {
        // where is added as raw SQL, so values must go through args as ? parameters. Each row map,
        // keyed by column label, is converted to MessageDO by JsonKit.
        return Jdbc.read(TABLE, "SELECT * FROM zen_message " + where, args).stream().map(row -> JsonKit.parse(row, MessageDO.class)).collect(Collectors.toList());
    }
}
