/*
 * Catches uncaught exceptions, turns them into crash reports and sends them to the reporting
 * service, with local storage as the fallback. On a crash, uncaughtException calls
 * reportCrashSync, which starts a CrashReportThread and waits until the reported flag is set.
 * Control then passes to the handler that was the default when this singleton was created.
 * sendReport sends the new report together with one stored payload and marks that payload sent or
 * failed from the reply. It saves the new report locally when offline, on an empty or rejected
 * reply, or on an exception.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.report.CrashReport;
import com.testin.agent.report.ReportStore;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.util.LogUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler
        implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * Set once a report attempt finishes; reportCrashSync waits on it, and uncaughtException kills
     * the process at once on any later crash.
     */
    boolean reported = false;
    boolean exceptionReported = false;

    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        // Captures whichever handler is the default right now, so the singleton must be created
        // before it is installed as the default, or it would pass crashes on to itself.
        saveDefaultHandler();
    }

    public static CrashHandler getInstance(Context context) {
        if (instance == null)
            instance = new CrashHandler(context);
        return instance;
    }

    private void saveDefaultHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    void sendReport(CrashReport report) {
        ReportPayload payload = new ReportPayload();
        ReportStore store = new ReportStore(this.context);
        ReportPayload reportPayload = store.loadPayload();

        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            ReportUtils.saveLocal(this.context, report);
            Logger.info("TesetinCrashHandler", "Current network is disconnected or disabled");
            this.reported = true;
        } else {
            // Type 11 becomes an "exception" payload and 10 a "submit" payload; any other type
            // leaves the payload with neither set.
            switch (report.getType()) {
                case 11:
                    payload.setType("exception");
                    payload.setContent(ReportUtils.toExceptionJson(report));
                    break;
                case 10:
                    payload.setType("submit");
                    payload.setContent(ReportUtils.toSubmitJson(report));
                    break;
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(payload.toJson());
            if (reportPayload != null)
                jsonArray.put(reportPayload.toJson());

            try {
                LogUtils.resetTimer(null);
                int id = SystemUtils.getVersionCode(this.context);

                String response = ReportClient.post(NetworkUtils.getUrl("/cpi/crash"), jsonArray.toString(), "submore", id);
                if (TextUtils.isEmpty(response)) {
                    ReportUtils.saveLocal(this.context, report);
                    // Returning here still runs the finally block, so reported is set and the
                    // waiting crash path is released.
                    return;
                }

                JSONObject responseJson = new JSONObject(response);
                // On 0 only the stored payload is marked sent; any other value keeps the new
                // report locally and marks the stored payload failed. getInt throws if "en" is
                // absent, which sends control to the catch.
                switch (responseJson.getInt("en")) {
                    default:
                        ReportUtils.saveLocal(this.context, report);
                        if (reportPayload != null)
                            store.markFailed(-1);
                        break;
                    case 0:
                        if (reportPayload != null) {
                            store.markSent(-1);
                        }
                        break;
                }
            } catch (Exception e) {
                ReportUtils.saveLocal(this.context, report);
                reportException(e);
            } finally {
                this.reported = true;
            }
        }
    }

    /**
     * Sends the stack trace of a failure inside the agent; any exception while sending is only
     * logged.
     */
    public static void reportException(Exception exception) {
        try {
            JSONObject object = new JSONObject();
            object.put("et", LogUtils.stackTrace(exception));
            String body = object.toString();
            ReportClient.post(NetworkUtils.getUrl("/cpi/crash"), body, "sdkcatch", 30000);
        } catch (Exception e) {
            Logger.error("TesetinCrashHandler", "Exception: " + e.toString());
        }
    }

    public void reportCrashSync(int errorNo, String errorType, String errorDetail) {
        if (context == null) {
            reportException(new Exception("mContext is null"));
        } else {
            LogUtils.resetTimer(null);
            new CrashReportThread(this, errorNo, errorType, errorDetail).start();
            // Checks every millisecond until the worker sets reported, so the crashing thread is
            // held until the report is sent or saved.
            while (!this.reported){
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    reportException(e);
                }
            }
        }
    }

    public void reportCrashAsync(int errorNo, String errorType, String errorDetail) {
        if (context != null) {
            if (exceptionReported)
                Logger.error("TesetinCrashHandler", "Exception info is reported");
            else {
                LogUtils.resetTimer(null);
                new CrashSendThread(this, errorNo, errorType, errorDetail).start();
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (this.reported) {
            Logger.error("TesetinCrashHandler", "Crash info is reported");
            // A crash after a report has finished ends the process without reporting again or
            // calling the previous handler.
            Process.killProcess(Process.myPid());
        } else {
            // The stack trace is passed as the error type and the detail is empty;
            // CrashReportThread receives them as reason and detail.
            reportCrashSync(0, LogUtils.stackTrace(throwable), "");
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
