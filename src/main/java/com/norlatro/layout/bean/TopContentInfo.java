/*
 * Read-only holder of the top message text.
 */
package com.norlatro.layout.bean;

/**
 * 顶部消息
 */
public class TopContentInfo {
    private String topContent;

    public String getTopContent() {
        return topContent;
    }
}
