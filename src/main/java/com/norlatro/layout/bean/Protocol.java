/*
 * Read-only flags for updated agreements, kept as strings rather than booleans.
 */
package com.norlatro.layout.bean;

/**
 * 协议更新提示：user、privacy为"1"时表示用户协议、隐私协议有更新未读
 */
public class Protocol {
    private String user;
    private String privacy;

    public String getUser() {
        return user;
    }

    public String getPrivacy() {
        return privacy;
    }
}
