/*
 * Serializes an AdCloseParameter into the JSON body of an ad-close report, with a fixed
 * api_version followed by campaign id, slot id, reason and message in that order.
 */
package com.zendalia.ssp.base.core.request.ad.bean;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdCloseRequest {


    /**
     * 获取Json参数
     */
    public static String getParams(AdCloseParameter p) {
        return serializeJson(p);
    }

    /**
     * p must not be null; a JSONException is only printed, and the stringer's current contents are
     * still returned.
     */
    private static String serializeJson(AdCloseParameter p) {
        JSONStringer js = new JSONStringer();
        try {
            js.object().key("api_version").value("3.0.1")

                    .key("campaign_id").value(p.campaignId)

                    .key("adslot_id").value(p.adSlotId)
                    .key("reason").value(p.reason)
                    .key("message").value(p.message)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return js.toString();
    }
}
