/*
 * Read-only extra user data holding a nickname.
 */
package com.norlatro.layout.bean;

/**
 * 用户附加信息
 */
public class UserOtherInfo {
    private String nickName;

    public String getNickName() {
        return nickName;
    }
}
