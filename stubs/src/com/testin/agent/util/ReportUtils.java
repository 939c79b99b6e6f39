/*
 * Part of the Testin agent stand-in (not served): builds the reports and keeps them on the device.
 */
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.base.TestinGVariables;
import com.testin.agent.model.AppInfo;
import com.testin.agent.model.DeviceInfo;
import com.testin.agent.report.CrashReport;
import com.testin.agent.report.ReportStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {

    public static String buildRegisterJson(Context context) {
        AppInfo app = TestinGVariables.getInstance().getAppInfo();
        DeviceInfo device = TestinGVariables.getInstance().getDeviceInfo();
        try {
            return new JSONObject().put("app", app == null ? null : app.toJson())
                    .put("device", device == null ? null : device.toJson()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void saveLocal(Context context, CrashReport report) {
        new ReportStore(context).save(report.toJson("local"));
    }

    public static String toExceptionJson(CrashReport report) {
        return report.toJson("exception");
    }

    public static String toSubmitJson(CrashReport report) {
        return report.toJson("submit");
    }

    public static CrashReport createReport(Context context, int errorNo, int type, String tag, String reason,
                                           String detail) {
        return new CrashReport(context.getPackageName(), errorNo, type, tag, reason, detail);
    }
}
