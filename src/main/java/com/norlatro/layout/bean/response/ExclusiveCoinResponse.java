package com.norlatro.layout.bean.response;

/**
 * 专属币列表
 */
public class ExclusiveCoinResponse {
}
