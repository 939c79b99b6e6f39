/*
 * Part of the Testin agent stand-in (not served): one item of what is sent to the report service.
 */
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPayload {
    private String type;
    private String content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("type", type).put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
