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
    private static final String[] REQUIRED_PERMISSIONS = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE", "android.permission.GET_TASKS"};
    Context context;

    final boolean checkPermissions() {

        for (int index = 0; index < REQUIRED_PERMISSIONS.length; index++) {
            if (!LogUtils.hasPermission(this.context, REQUIRED_PERMISSIONS[index])) {
                Logger.warn(new StringBuilder(String.valueOf(REQUIRED_PERMISSIONS[index])).append(" is missing!!!").toString());
                return false;
            }
        }

        return true;
    }

    public static void saveDeviceInfo(Context paramContext) {
        DeviceInfo DeviceInfo = new DeviceInfo();
        DeviceInfo.setDeviceId(NetworkUtils.getDeviceId(paramContext));
        DeviceInfo.setMacAddress(NetworkUtils.getMacAddress(paramContext));
        TestinGVariables.getInstance().setDeviceInfo(DeviceInfo);
    }

    public static void saveAppInfo(Context paramContext) {
        AppInfo AppInfo = new AppInfo();
        AppInfo.setAppName(LogUtils.getAppName(paramContext));
        AppInfo.setAppVersion(LogUtils.getAppVersion(paramContext));
        AppInfo.setPlatform("1");
        AppInfo.setPackageName(paramContext.getPackageName());
        AppInfo.setOsVersion(Build.VERSION.RELEASE);
        AppInfo.setDeviceModel(Build.BRAND + "/" + Build.MODEL);
        AppInfo.setSdkVersion("5.1");
        AppInfo.setAgentVersion("1.7.3");
        AppInfo.setChannel(TestinGVariables.getInstance().channel);
        TestinGVariables.getInstance().setAppInfo(AppInfo);
    }

    final void startCrashHandler(Context paramContext) {
        CrashMonitor.getInstance(paramContext).start();
    }

    final void ensureInfoLoaded(Context paramContext) {
        LogUtils.resetTimer(null);
        if (TestinGVariables.getInstance().getAppInfo() == null)
            saveAppInfo(paramContext);
        if (TestinGVariables.getInstance().getDeviceInfo() == null)
            saveDeviceInfo(paramContext);
    }

    public void start(Context paramContext) {
        this.context = paramContext;
        new RegisterThread(this).start();
    }

    public void registerApp(Context paramContext) {
        JSONObject localObject;
        String json = ReportUtils.buildRegisterJson(this.context);
        ReportStore store = new ReportStore(paramContext);
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Logger.error("TestinTestHandler", "Current network is disconnected or disabled");
            store.save(json);
        } else {
            try {
                String response = ReportClient.post(NetworkUtils.getUrl("/cpi/crash"), json, "register", 30000);
                if (TextUtils.isEmpty(response)) {
                    store.save(json);
                } else {
                    localObject = new JSONObject(response);
                    if (((JSONObject) localObject).optInt("en") == 0) {
                        SystemUtils.setTimeout(paramContext, 1000 * ((JSONObject) localObject).optInt("to"));
                        SystemUtils.setPollInterval(paramContext, ((JSONObject) localObject).optInt("po"));
                        SystemUtils.setRetryCount(paramContext, ((JSONObject) localObject).optInt("rc"));
                        SystemUtils.setMaxCount(paramContext, ((JSONObject) localObject).optInt("mc"));
                        SystemUtils.setErrorPolicy(paramContext, ((JSONObject) localObject).optInt("ep"));
                        SystemUtils.setLevelTag(paramContext, ((JSONObject) localObject).getString("lv"), ((JSONObject) localObject).getString("tag"));
                    } else {
                        store.save(json);
                        Logger.error("TestinTestHandler", " Regist Failled. " + ((JSONObject) localObject).optString("ms"));
                    }
                }
            } catch (Exception e) {
                store.save(json);
                CrashHandler.reportException(e);
            }
        }
    }
}
