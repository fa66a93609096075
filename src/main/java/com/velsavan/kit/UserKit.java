package com.velsavan.kit;

import com.velsavan.domain.ZenUser;

/**
 * @apiNote: 用户工具；登录在框架之外，登录方把 ZenUser 存入缓存键 key(token)
 */
public class UserKit {

    // token 对应的缓存键
    public static String key(String token) {
        return "token:" + token;
    }

    // 按 token 取用户
    public static ZenUser getByToken(String token) {
        if (StringKit.isEmpty(token)) return null;
        return CacheKit.get(key(token), ZenUser.class);
    }
}
