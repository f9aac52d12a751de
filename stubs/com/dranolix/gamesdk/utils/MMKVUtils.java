package com.dranolix.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranolix.gamesdk.api.OUniApi;

/**
 * Stand-in for the game SDK's key-value store: keeps its ints in SharedPreferences of the context
 * that OUniApi.onCreate got.
 */
public class MMKVUtils {
    private final SharedPreferences preferences;

    private MMKVUtils(Context context) {
        preferences = context.getSharedPreferences("ouni_mmkv", Context.MODE_PRIVATE);
    }

    public static MMKVUtils getInstance() {
        return new MMKVUtils(OUniApi.getContext());
    }

    public int decodeInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void encode(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
