/*
 * Builds a crash report on its own thread and either sends it or only saves it, as the configured
 * send mode decides. Either way the handler's reported flag is then set, which releases the
 * waiting crash path.
 */
package com.testin.agent.crash;

import com.testin.agent.report.CrashReport;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.SystemUtils;

class CrashReportThread
        extends Thread {
    private final int crashType;
    private final String detail;
    final CrashHandler handler;
    private final String reason;

    CrashReportThread(CrashHandler handler, int crashType, String reason, String detail) {
        this.handler = handler;
        this.crashType = crashType;
        this.reason = reason;
        this.detail = detail;
    }

    public void run() {
        // Passes 10, the value that sendReport's switch turns into a "submit" payload.
        CrashReport report = ReportUtils.createReport(this.handler.context, this.crashType, 10, "", reason, detail);
        switch (SystemUtils.getSendMode(this.handler.context)) {
            // Mode 0 sends now and lets sendReport set the flag; mode 1 only saves locally, so it
            // sets the flag itself.
            case 0:
                this.handler.sendReport(report);
                break;
            case 1:
                try {
                    ReportUtils.saveLocal(this.handler.context, report);
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                } finally {
                    this.handler.reported = true;
                }
                break;
        }
        super.run();
    }
}
