/*
 * Reads the display height in pixels and forwards dp-to-pixel conversion to ScreenUtil, so both
 * classes round the same way.
 */
package com.dranolix.webshell.utils;

import android.content.Context;

import com.dranolix.webshell.tool.ScreenUtil;

/**
 * 屏幕尺寸工具
 */
public class DimensionUtil {

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, int dp) {
        return ScreenUtil.dip2px(context, dp);
    }
}
