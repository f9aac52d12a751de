/*
 * Holds the verification result code as a string.
 */
package com.norlatro.layout.bean;

/**
 * 实名认证结果：0、3认证失败，1认证成功，2已提交待审核
 */
public class RealNameVerifiedInfo {
    private String isIdVerified;

    public String getIsIdVerified() {
        return isIdVerified;
    }
}
