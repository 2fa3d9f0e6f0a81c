package com.zendalia.ssp.sdk.listener;

import com.zendalia.ssp.sdk.normal.SearchAd;

import java.util.List;

/** The search ads of a request, or an error. */
public interface SearchAdListener {
    void onAdReach(List<SearchAd.SearcheResponse> responses);

    void onAdError(String message, int errorCode);
}
