package com.zendalia.ssp.sdk.listener;

/** What becomes of a banner, splash or insert ad: ready, shown, clicked, closed, or an error. */
public interface AdListener {
    void onAdReady();

    void onDisplayAd();

    void onClickAd(int clickType);

    void onCloseAd(int closeType);

    void onAdError(String message, int errorCode);
}
