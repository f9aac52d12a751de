/*
 * Read-only notice with a title and the address of its detail page.
 */
package com.norlatro.layout.bean;

/**
 * 公告
 */
public class NoticeInfo {
    private String title;
    private String detailUrl;

    public String getTitle() {
        return title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
