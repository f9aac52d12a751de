/*
 * List of coin balances, each pairing an app id with an integer amount; getList hands out the list
 * itself rather than a copy.
 */
package com.norlatro.layout.bean.response;

import java.util.ArrayList;

/**
 * 专属币列表
 */
public class ExclusiveCoinResponse {
    private ArrayList<Coin> list;

    public ArrayList<Coin> getList() {
        return list;
    }

    /**
     * 某个游戏的专属币
     */
    public static class Coin {
        private String appId;
        private int amount;

        public String getAppId() {
            return appId;
        }

        public int getAmount() {
            return amount;
        }
    }
}
