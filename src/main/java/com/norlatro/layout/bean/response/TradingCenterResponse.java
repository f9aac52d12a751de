/*
 * List of trade records with order id, amount and date all kept as strings, so amounts need
 * parsing before any arithmetic.
 */
package com.norlatro.layout.bean.response;

import java.util.ArrayList;

/**
 * 交易记录
 */
public class TradingCenterResponse {
    private ArrayList<Trade> list;

    public ArrayList<Trade> getList() {
        return list;
    }

    /**
     * 一笔交易：订单号、金额与日期(yyyy-MM-dd)
     */
    public static class Trade {
        private String orderId;
        private String amount;
        private String date;

        public String getOrderId() {
            return orderId;
        }

        public String getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }
    }
}
