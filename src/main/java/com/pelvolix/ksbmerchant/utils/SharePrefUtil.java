/*
 * Saves and reads strings, booleans and ints in one private preferences file named by SP_NAME,
 * shared by every caller in the app. Each save commits before it returns, so the value can be read
 * as soon as the call ends. Each read returns the default the caller passes when the key is
 * absent.
 */
package com.pelvolix.ksbmerchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存工具类
 */
public class SharePrefUtil {
    /**
     * Every saved value lives under this name, including sp_id; renaming it makes all earlier
     * values unreadable.
     */
    private static final String SP_NAME = "ksb_merchant";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }
}
