package com.velsavan.domain;

import lombok.Data;

// 消息：receiver 为以 __ 连接的接收人，status 0 待发送、1 发送中、2 完成、4 失败
@Data
public class MessageDO {
    private String id;
    private String templateId;
    private String title;
    private String content;
    private String from;
    private String link;
    private String mobile;
    private String receiver;
    private int status;
}
