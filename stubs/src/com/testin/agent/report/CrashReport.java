/*
 * Part of the Testin agent stand-in (not served): one crash or caught exception.
 */
package com.testin.agent.report;

public class CrashReport {
    /** 10: a crash to submit; 11: an exception the app caught. */
    private final int type;
    final int errorNo;
    final String packageName, tag, reason, detail;
    final long time = System.currentTimeMillis();

    public CrashReport(String packageName, int errorNo, int type, String tag, String reason, String detail) {
        this.packageName = packageName;
        this.errorNo = errorNo;
        this.type = type;
        this.tag = tag;
        this.reason = reason;
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    /** The report as JSON, under the given kind ("exception" or "submit"). */
    public String toJson(String kind) {
        try {
            return new org.json.JSONObject().put("kind", kind).put("pn", packageName).put("no", errorNo)
                    .put("tag", tag).put("reason", reason).put("detail", detail).put("time", time).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
