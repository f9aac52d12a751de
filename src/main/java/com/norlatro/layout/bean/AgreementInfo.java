/*
 * Read-only holder for an agreement's text content.
 */
package com.norlatro.layout.bean;

/**
 * 协议内容
 */
public class AgreementInfo {
    private String content;

    public String getContent() {
        return content;
    }
}
