package com.pudding.log;

import android.util.Log;

/** Stand-in for the utility library's logger: writes onto android.util.Log under one tag. */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
