/*
 * Part of the Testin agent stand-in (not served): the device's description in a registration.
 */
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private final JSONObject json = new JSONObject();

    public void setDeviceId(String v) {
        put("di", v);
    }

    public void setMacAddress(String v) {
        put("ma", v);
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        return json;
    }
}
