/*
 * Part of the Testin agent stand-in (not served): the app's description in a registration.
 */
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private final JSONObject json = new JSONObject();

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setAppName(String v) { put("an", v); }

    public void setAppVersion(String v) { put("av", v); }

    public void setPlatform(String v) { put("pf", v); }

    public void setPackageName(String v) { put("pn", v); }

    public void setOsVersion(String v) { put("ov", v); }

    public void setDeviceModel(String v) { put("dm", v); }

    public void setSdkVersion(String v) { put("sv", v); }

    public void setAgentVersion(String v) { put("ag", v); }

    public void setChannel(String v) { put("cn", v); }

    public JSONObject toJson() {
        return json;
    }
}
