/*
 * Every call reopens the same private preferences file, so any Context of the app reads and writes
 * the same values.
 */
package com.bravoto.wanpai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's "wanpai" preferences.
 */
public class PreferencesUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("wanpai", Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, and putString hands
        // that result back.
        return preferences(context).edit().putString(key, value).commit();
    }

    /** "" when nothing is stored under the key. */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
