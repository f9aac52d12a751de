/*
 * Static wrappers around android.util.Log that send every message under one fixed tag, with the
 * caller's simple class name and the message each wrapped in 【】. All four levels print nothing
 * until setLogSwitch(true) is called, because the switch starts false.
 */
package com.taltevia.photoalbum_camera.util;

import android.util.Log;

/**
 * Log封装
 */
public class LogUtil {
    public static final String TAG = "LOG_PHOTO_ALBUM_CAMERA";
    private static boolean mLogSwitch = false;

    public static void d(Class<?> clazz, String msg) {
        if (mLogSwitch) {
            String className = clazz.getSimpleName();
            // For clazz Foo and msg "hi" the logged text is "---->>>>:【Foo】【hi】".
            Log.d(TAG, "---->>>>:" + "\u3010" + className + "\u3011" + "\u3010" + msg
                    + "\u3011");
        }
    }


    public static void i(Class<?> clazz, String msg) {
        if (mLogSwitch) {
            String className = clazz.getSimpleName();
            Log.i(TAG, "---->>>>:" + "\u3010" + className + "\u3011" + "\u3010" + msg
                    + "\u3011");
        }
    }

    public static void w(Class<?> clazz, String msg) {
        if (mLogSwitch) {
            String className = clazz.getSimpleName();
            Log.w(TAG, "---->>>>:" + "\u3010" + className + "\u3011" + "\u3010" + msg
                    + "\u3011");
        }
    }

    public static void e(Class<?> clazz, String msg) {
        if (mLogSwitch) {
            String className = clazz.getSimpleName();
            Log.e(TAG, "---->>>>:" + "\u3010" + className + "\u3011" + "\u3010" + msg
                    + "\u3011");
        }
    }
    /**
     * The switch is a single static flag, so this turns logging on or off for every caller in the
     * process at once.
     */
    public static void setLogSwitch(boolean logSwitch) {
        mLogSwitch = logSwitch;
    }
}
