package com.norlatro.layout.bean;

/**
 * 用户修改的个人信息
 */
public class UserMsgEditInfo {
}
