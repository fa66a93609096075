package com.velsavan.domain;

import lombok.Data;

// 登录用户：role 为 ZenRole 的值
@Data
public class ZenUser {
    private String id;
    private int role;
}
