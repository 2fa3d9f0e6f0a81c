/*
 * Receives the outcome of a recommendation request: either an error with a status code or the
 * result list, each tagged with the request id.
 */
package com.zendalia.ssp.sdk.inf;

import com.zendalia.ssp.base.core.sdk.CommonAd.CommonRepository;

import java.util.List;

public interface IRecommendListener {

	void onErrorr(String requestId, int statusCode, String error);

	void recommendResult(List<CommonRepository> recommendlist,
			String requestId);

}
