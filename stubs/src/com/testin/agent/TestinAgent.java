/*
 * Stand-in for Testin's crash agent (crash reporting, not served): starts the committed
 * AgentRegistrar, and hands a caught exception to the committed CrashHandler, which sends it on a
 * CrashSendThread. The report service can't be had, so the reports stay on the device (see
 * report.ReportStore).
 */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.base.Logger;
import com.testin.agent.crash.AgentRegistrar;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.util.LogUtils;

public class TestinAgent {
    /** The error number of an exception the app caught itself; an uncaught crash is 0. */
    private static final int CAUGHT_EXCEPTION = 1;

    /** Registers the app and then makes CrashHandler the handler of uncaught exceptions, off the main thread. */
    public static void init(Context context) {
        new AgentRegistrar().start(context.getApplicationContext());
    }

    public static void setLocalDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void uploadException(Context context, String reason, Throwable throwable) {
        CrashHandler.getInstance(context.getApplicationContext())
                .reportCrashAsync(CAUGHT_EXCEPTION, reason, LogUtils.stackTrace(throwable));
    }
}
