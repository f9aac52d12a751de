/*
 * Read-only holder of an advert's image address and the link opened on tap.
 */
package com.norlatro.layout.bean;

/**
 * 广告：展示的图片与点击打开的链接
 */
public class AdvertInfo {
    private String imageUrl;
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
