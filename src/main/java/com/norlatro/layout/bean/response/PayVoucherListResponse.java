package com.norlatro.layout.bean.response;

/**
 * 支付可用的代金券列表
 */
public class PayVoucherListResponse {
}
