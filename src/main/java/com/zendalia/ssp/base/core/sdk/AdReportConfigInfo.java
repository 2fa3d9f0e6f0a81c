/*
 * Holds an ad report's tracker settings as strings, each empty by default, and serializes all
 * seven into one JSON object whose keys match the field names.
 */
package com.zendalia.ssp.base.core.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AdReportConfigInfo {
    public String actvTrackers = "";
    public String request = "";
    public String clkTrackers = "";
    public String dwnlTrackers = "";
    public String exposureTrackers = "";
    public String impTrackers = "";
    public String intlTrackers = "";

    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actvTrackers", actvTrackers);
            jsonObject.put("clkTrackers", clkTrackers);
            jsonObject.put("dwnlTrackers", dwnlTrackers);
            jsonObject.put("exposureTrackers", exposureTrackers);
            jsonObject.put("impTrackers", impTrackers);
            jsonObject.put("intlTrackers", intlTrackers);
            jsonObject.put("request", request);
        } catch (JSONException e) {
            // A JSONException is only printed, and the object built up to that point is still
            // returned as text.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
