/*
 * Thin wrapper for long values in a private preferences file; each getInstance call builds a new
 * wrapper on the application context, but all of them read and write the same named file.
 */
package com.norlatro.messagecollect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据采集模块的本地存储
 */
public class CollectSharedPreferences {
    /** 首次记录到的激活时间（毫秒） */
    public static final String APP_ACTIVE_FIRST_TIME = "APP_ACTIVE_FIRST_TIME";

    private final SharedPreferences mPreferences;

    private CollectSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences("norlatro_collect", Context.MODE_PRIVATE);
    }

    public static CollectSharedPreferences getInstance(Context context) {
        return new CollectSharedPreferences(context.getApplicationContext());
    }

    public long loadLongKey(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void saveLongKey(String key, long value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after saving already sees the new value.
        mPreferences.edit().putLong(key, value).apply();
    }
}
