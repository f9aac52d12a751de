/*
 * Nickname edit that ApiClient.updateUserInfo sends as one JSON field.
 */
package com.norlatro.layout.bean;

/**
 * 用户修改的个人信息
 */
public class UserMsgEditInfo {
    private String nickName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
