package com.bytedance.sdk.openadsdk.api.open;

/** Stand-in for Pangle (PAG) SDK: an app-open (splash) request; the stand-in loads at once, within any timeout. */
public class PAGAppOpenRequest {

    private int mTimeout;

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
}
