/*
 * Holds the parts of a template message and sends it through Messenger. The template id is the
 * configured prefix, an underscore, then the name given at construction; for prefix "shop" and
 * name "order" that is "shop_order". The other fields are set through setters before sending. Bulk
 * sends join the receivers into one string, and test sends once with the unprefixed template id.
 */
package com.velsavan;

import com.velsavan.kit.StringKit;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import zx.Config;
import zx.Messenger;

/**
 * 用于封装模板消息的各部分数据
 */
@Getter
public class ZenMessage {

    // 分割符
    @Getter
    private static final String division = "__";

    @Setter
    private String title;

    @Setter
    private String content;

    @Setter
    private String from;

    private String templateId;

    @Setter
    private String link;

    @Setter
    private String mobile;

    public ZenMessage(String name) {

        this.templateId = Config.getPrefix() + "_" + name;
    }

    // 发送消息给指定用户
    public String send(String receiver) {

        return Messenger.send(this, receiver);
    }

    // 群发消息
    public String send(List<String> receivers) {

        // Empty receivers are dropped before joining, so ["a", "", "b"] is sent as "a__b".
        return Messenger.send(this, receivers.stream().filter(item -> StringKit.isNotEmpty(item)).collect(Collectors.joining(division)));
    }

    // 测试函数
    public String test(String receiver) {

        String templateId = this.templateId;
        // Removes the prefix and its underscore, turning "shop_order" back into "order".
        this.templateId = this.templateId.substring(Config.getPrefix().length() + 1);
        try {
            return send(receiver);
        } finally {
            // Runs even if sending throws, so later sends use the prefixed id again.
            this.templateId = templateId; // 测试后还原模板
        }
    }
}
