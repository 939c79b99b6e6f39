/*
 * Part of the Testin agent stand-in (not served): what the agent knows of the app and the device.
 */
package com.testin.agent.base;

import com.testin.agent.model.AppInfo;
import com.testin.agent.model.DeviceInfo;

public class TestinGVariables {
    private static final TestinGVariables INSTANCE = new TestinGVariables();
    public String channel = "";
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;

    public static TestinGVariables getInstance() {
        return INSTANCE;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
