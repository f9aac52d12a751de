/*
 * Holds the verification state as a string flag.
 */
package com.norlatro.layout.bean;

/**
 * 实名认证状态：verifyState为"1"时已认证
 */
public class VerifyStateInfo {
    private String verifyState;

    public String getVerifyState() {
        return verifyState;
    }
}
