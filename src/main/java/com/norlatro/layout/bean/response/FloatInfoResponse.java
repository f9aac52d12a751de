package com.norlatro.layout.bean.response;

/**
 * 悬浮球配置
 */
public class FloatInfoResponse {
}
