/*
 * Part of the Testin agent stand-in (not served): sends one caught exception through the committed
 * CrashHandler.
 */
package com.testin.agent.crash;

import com.testin.agent.util.ReportUtils;

class CrashSendThread extends Thread {
    /** The report type of an exception the app caught. */
    private static final int EXCEPTION = 11;
    private final CrashHandler handler;
    private final int errorNo;
    private final String reason;
    private final String detail;

    CrashSendThread(CrashHandler handler, int errorNo, String reason, String detail) {
        this.handler = handler;
        this.errorNo = errorNo;
        this.reason = reason;
        this.detail = detail;
    }

    @Override
    public void run() {
        handler.sendReport(ReportUtils.createReport(handler.context, errorNo, EXCEPTION, "", reason, detail));
    }
}
