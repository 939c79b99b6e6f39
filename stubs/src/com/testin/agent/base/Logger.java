/*
 * Part of the Testin agent stand-in (not served): its log, under the tag "TestinAgent".
 */
package com.testin.agent.base;

import android.util.Log;

public class Logger {
    private static final String TAG = "TestinAgent";
    public static boolean debug;

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(TAG, tag + ": " + msg);
        }
    }
}
