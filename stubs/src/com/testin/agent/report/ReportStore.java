/*
 * Part of the Testin agent stand-in (not served): the reports kept on the device until the report
 * service takes them.
 */
package com.testin.agent.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.model.ReportPayload;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportStore {
    private final SharedPreferences prefs;

    public ReportStore(Context context) {
        prefs = context.getSharedPreferences("testin_reports", Context.MODE_PRIVATE);
    }

    public synchronized void save(String json) {
        prefs.edit().putString("pending", pending().put(json).toString()).commit();
    }

    /** The kept reports as one payload, or null when none is kept. */
    public synchronized ReportPayload loadPayload() {
        JSONArray pending = pending();
        if (pending.length() == 0) {
            return null;
        }
        ReportPayload payload = new ReportPayload();
        payload.setType("stored");
        payload.setContent(pending.toString());
        return payload;
    }

    /** The service took the kept reports: they are dropped. */
    public synchronized void markSent(int id) {
        prefs.edit().remove("pending").commit();
    }

    /** The service refused the kept reports: they stay, and the refusal is counted. */
    public synchronized void markFailed(int id) {
        prefs.edit().putInt("failures", prefs.getInt("failures", 0) + 1).commit();
    }

    private JSONArray pending() {
        try {
            return new JSONArray(prefs.getString("pending", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
