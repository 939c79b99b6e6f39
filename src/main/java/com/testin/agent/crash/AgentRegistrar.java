/*
 * Registers the app with the crash-reporting service and prepares the app and device details that
 * reports carry. start stores the context and launches a RegisterThread. registerApp builds its
 * JSON from that stored context, so start must run first. A reply whose "en" is 0 stores the
 * server's timeout, polling, retry, count, error-policy and level settings. No network, an empty
 * reply, another "en" or an exception saves the JSON to the report store instead.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.base.TestinGVariables;
import com.testin.agent.report.ReportStore;
import com.testin.agent.model.AppInfo;
import com.testin.agent.model.DeviceInfo;
import com.testin.agent.util.LogUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.SystemUtils;

import org.json.JSONObject;

public class AgentRegistrar {
    /**
     * Checked in array order; the first missing permission is logged and ends the check with
     * false.
     */
    private static final String[] REQUIRED_PERMISSIONS = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE", "android.permission.GET_TASKS"};
    Context context;

    final boolean checkPermissions() {

        for (int index = 0; index < REQUIRED_PERMISSIONS.length; index++) {
            if (!LogUtils.hasPermission(this.context, REQUIRED_PERMISSIONS[index])) {
                Logger.warn(REQUIRED_PERMISSIONS[index] + " is missing!!!");
                return false;
            }
        }

        return true;
    }

    public static void saveDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(NetworkUtils.getDeviceId(context));
        deviceInfo.setMacAddress(NetworkUtils.getMacAddress(context));
        TestinGVariables.getInstance().setDeviceInfo(deviceInfo);
    }

    public static void saveAppInfo(Context context) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(LogUtils.getAppName(context));
        appInfo.setAppVersion(LogUtils.getAppVersion(context));
        // These fixed values are reported as given and are not read from the device.
        appInfo.setPlatform("1");
        appInfo.setPackageName(context.getPackageName());
        appInfo.setOsVersion(Build.VERSION.RELEASE);
        appInfo.setDeviceModel(Build.BRAND + "/" + Build.MODEL);
        appInfo.setSdkVersion("5.1");
        appInfo.setAgentVersion("1.7.3");
        appInfo.setChannel(TestinGVariables.getInstance().channel);
        TestinGVariables.getInstance().setAppInfo(appInfo);
    }

    final void startCrashHandler(Context context) {
        CrashMonitor.getInstance(context).start();
    }

    final void ensureInfoLoaded(Context context) {
        LogUtils.resetTimer(null);
        // Only missing entries are built, so details saved earlier are kept.
        if (TestinGVariables.getInstance().getAppInfo() == null)
            saveAppInfo(context);
        if (TestinGVariables.getInstance().getDeviceInfo() == null)
            saveDeviceInfo(context);
    }

    public void start(Context context) {
        this.context = context;
        new RegisterThread(this).start();
    }

    public void registerApp(Context context) {
        // The body uses the context field set by start, while the store and settings use the
        // parameter.
        String json = ReportUtils.buildRegisterJson(this.context);
        ReportStore store = new ReportStore(context);
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Logger.error("TestinTestHandler", "Current network is disconnected or disabled");
            store.save(json);
        } else {
            try {
                String response = ReportClient.post(NetworkUtils.getUrl("/cpi/crash"), json, "register", 30000);
                if (TextUtils.isEmpty(response)) {
                    store.save(json);
                } else {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.optInt("en") == 0) {
                        // optInt gives 0 for an absent key, so a reply without "en" counts as
                        // success; "to" is multiplied by 1000, so "to": 30 is stored as 30000.
                        SystemUtils.setTimeout(context, 1000 * responseJson.optInt("to"));
                        SystemUtils.setPollInterval(context, responseJson.optInt("po"));
                        SystemUtils.setRetryCount(context, responseJson.optInt("rc"));
                        SystemUtils.setMaxCount(context, responseJson.optInt("mc"));
                        SystemUtils.setErrorPolicy(context, responseJson.optInt("ep"));
                        // Unlike the optional reads above, getString throws when "lv" or "tag" is
                        // absent, so control goes to the catch, which saves the JSON even though
                        // the earlier settings are already stored.
                        SystemUtils.setLevelTag(context, responseJson.getString("lv"), responseJson.getString("tag"));
                    } else {
                        store.save(json);
                        Logger.error("TestinTestHandler", " Regist Failled. " + responseJson.optString("ms"));
                    }
                }
            } catch (Exception e) {
                store.save(json);
                // A failure during registration is itself posted to the service as an SDK error.
                CrashHandler.reportException(e);
            }
        }
    }
}
