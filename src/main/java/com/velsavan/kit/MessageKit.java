/*
 * Static facade over MessageStore that reads, removes and lists messages and writes status codes:
 * 1 when beforeSendCheck passes, 2 on finish and 4 on fail, plus any code through updateStatus.
 */
package com.velsavan.kit;

import com.velsavan.domain.MessageDO;

import java.util.List;

import zx.MessageStore;

/**
 * @apiNote: 消息工具
 */
public class MessageKit {

    private MessageKit() {
        
    }

    /**
     * 删除消息
     */
    public static void remove(String messageId) {
        MessageStore.remove(messageId);
    }

    /**
     * 获取消息
     */
    public static MessageDO get(String messageId) {
        return MessageStore.get(messageId);
    }

    /**
     * 安全检查
     */
    public static boolean beforeSendCheck(String messageId) {
        // Status moves to 1 only when canSend allows it; a refused message keeps its current
        // status and the caller receives false.
        if (MessageStore.canSend(messageId)) {
            MessageStore.updateStatus(messageId, 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 完成消息
     */
    public static void finish(String messageId) {
        MessageStore.updateStatus(messageId, 2);
    }

    /**
     * 标记消息失败
     */
    public static void fail(String messageId) {
        MessageStore.updateStatus(messageId, 4);
    }

    /**
     * 查看消息队列
     */
    public static List<MessageDO> queue() {
        return MessageStore.queue();
    }

    /**
     * 更新消息状态
     */
    public static void updateStatus(String messageId, int status) {
        MessageStore.updateStatus(messageId, status);
    }

}
