/*
 * Receives either the list of search ad responses or an error message and code.
 */
package com.zendalia.ssp.sdk.inf;

import java.util.List;

public interface SearchAdListener {

    void onAdReach(List<SearchAd.SearcheResponse> searcheResponses);

    void onAdError(String arg0, int arg1);
}
