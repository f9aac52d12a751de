/*
 * Floating-button settings as an integer status and a list of menu item strings; UserSession keeps
 * the latest one.
 */
package com.norlatro.layout.bean.response;

import java.util.ArrayList;

/**
 * 悬浮球配置：status为1时显示悬浮球，list为菜单项
 */
public class FloatInfoResponse {
    private int status;
    private ArrayList<String> list;

    public int getStatus() {
        return status;
    }

    public ArrayList<String> getList() {
        return list;
    }
}
