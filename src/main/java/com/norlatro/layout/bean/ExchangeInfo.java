/*
 * Holds the points-exchange status as text, not as a number.
 */
package com.norlatro.layout.bean;

/**
 * 积分兑换结果：status为"1"时兑换成功
 */
public class ExchangeInfo {
    private String status;

    public String getStatus() {
        return status;
    }
}
