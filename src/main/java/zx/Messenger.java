/*
 * Turns a ZenMessage into a MessageDO with a fresh short id and the given receiver, stores it
 * through MessageStore, and returns the id. Nothing is delivered here: the row only joins the
 * stored messages.
 */
package zx;

import com.velsavan.ZenMessage;
import com.velsavan.domain.MessageDO;
import com.velsavan.kit.StringKit;

// 消息发送：存为待发送消息，由框架外的渠道经 MessageKit 投递
public class Messenger {

    // 存入消息并返回其 id
    public static String send(ZenMessage message, String receiver) {
        MessageDO m = new MessageDO();
        m.setId(StringKit.shortId());
        m.setTemplateId(message.getTemplateId());
        m.setTitle(message.getTitle());
        m.setContent(message.getContent());
        m.setFrom(message.getFrom());
        m.setLink(message.getLink());
        m.setMobile(message.getMobile());
        m.setReceiver(receiver);
        MessageStore.insert(m);
        return m.getId();
    }
}
