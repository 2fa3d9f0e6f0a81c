package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

/** Stand-in for TopOn (AnyThink) SDK: ATNativeEventListener plus deeplink results (the stand-in's ads have none). */
public interface ATNativeEventExListener extends ATNativeEventListener {
    void onDeeplinkCallback(ATNativeAdView view, ATAdInfo info, boolean success);
}
