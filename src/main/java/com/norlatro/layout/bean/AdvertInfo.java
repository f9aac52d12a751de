package com.norlatro.layout.bean;

/**
 * 广告
 */
public class AdvertInfo {
}
