package com.zendalia.ssp.base.core.frame.listeners;

import com.zendalia.ssp.base.core.request.ad.bean.Ad;

import java.util.List;

/** How an ad request goes: start, progress (see NetTaskListener), the ad or ads, or an error. */
public interface AdStateChangListener {
    void onStart();

    void onAdStatusChange(int status);

    void onAdReach(Ad ad);

    void onNativeAdReach(List<Ad> adList);

    void onAdError(String errMsg, int errCode);

    void reportErrUrl(String url);
}
