/*
 * Part of the Testin agent stand-in (not served): the report service can't be had, so a post
 * reaches nothing and answers null; the callers then keep the report on the device.
 */
package com.testin.agent.crash;

import com.testin.agent.base.Logger;

public class ReportClient {

    public static String post(String url, String body, String action, int timeout) {
        Logger.info("ReportClient", "no report service for " + action + " at " + url);
        return null;
    }
}
