package com.norlatro.layout.bean.response;

/**
 * 交易记录
 */
public class TradingCenterResponse {
}
