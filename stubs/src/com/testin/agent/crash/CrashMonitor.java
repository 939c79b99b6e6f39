/*
 * Part of the Testin agent stand-in (not served): makes the committed CrashHandler the handler of
 * uncaught exceptions.
 */
package com.testin.agent.crash;

import android.content.Context;

public class CrashMonitor {
    private static CrashMonitor instance;
    private final Context context;

    private CrashMonitor(Context context) {
        this.context = context;
    }

    public static synchronized CrashMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new CrashMonitor(context);
        }
        return instance;
    }

    public void start() {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
    }
}
