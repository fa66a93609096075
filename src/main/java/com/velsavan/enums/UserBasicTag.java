/*
 * Gives each user tag a fixed integer code, from 6 to 12, which value() returns.
 */
package com.velsavan.enums;

public enum UserBasicTag {
     DING(6),		//钉钉
     WECHAT(7),		//微信
     TENANT_ADMIN(8),//租户管理员
     FEISHU(9),		//飞书
     WEWORK(10),     // 企微
     APPLICANT(11),  // 申请
     FORBIDDEN(12);
     
    private final int _value;

    private UserBasicTag(int value) {
    	_value=value;
    }

    public final int value() {
    	return _value;
    }
}
