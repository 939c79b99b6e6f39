/*
 * Stand-in for Umeng's MobclickAgent (analytics; the served jar fails under Robolectric, see
 * README): logs each screen's sessions and each reported error under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Nothing reaches Umeng; this only logs.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "session start: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getName());
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "error in " + context.getPackageName(), error);
    }
}
