/*
 * Part of the Testin agent stand-in (not served): the agent's settings, as the report service
 * gives them at registration.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {
    /** Send a report at once (1 would keep it on the device). */
    private static final int SEND_NOW = 0;

    private static void put(Context context, String key, int value) {
        context.getSharedPreferences("testin_settings", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void setTimeout(Context context, int millis) { put(context, "timeout", millis); }

    public static void setPollInterval(Context context, int value) { put(context, "poll", value); }

    public static void setRetryCount(Context context, int value) { put(context, "retry", value); }

    public static void setMaxCount(Context context, int value) { put(context, "max", value); }

    public static void setErrorPolicy(Context context, int value) { put(context, "policy", value); }

    public static void setLevelTag(Context context, String level, String tag) {
        context.getSharedPreferences("testin_settings", Context.MODE_PRIVATE).edit()
                .putString("level", level).putString("tag", tag).commit();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getSendMode(Context context) {
        return context.getSharedPreferences("testin_settings", Context.MODE_PRIVATE).getInt("send_mode", SEND_NOW);
    }
}
