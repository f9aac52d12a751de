/*
 * Two static device probes: an API-level check for Honeycomb or later, and the Settings.Secure
 * ANDROID_ID read through the given context.
 */
package com.norlatro.layout.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备相关工具
 */
public class DeviceUtils {

    /** 系统是否支持AsyncTask.executeOnExecutor */
    public static boolean isExecutorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** 设备标识，取系统的ANDROID_ID */
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
