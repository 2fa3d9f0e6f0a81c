package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for Pangle (PAG) SDK: the settings PAGSdk.init takes. */
public class PAGConfig {

    private static int sGDPRConsent;
    final String mAppId;
    final boolean mDebugLog;

    private PAGConfig(Builder builder) {
        mAppId = builder.mAppId;
        mDebugLog = builder.mDebugLog;
        sGDPRConsent = builder.mGDPRConsent;
    }

    /** 1: the user consents to personalised ads, 0: not. The stand-in shows the same ad either way. */
    public static void setGDPRConsent(int consent) {
        sGDPRConsent = consent;
    }

    public static class Builder {
        private String mAppId;
        private boolean mDebugLog;
        private int mGDPRConsent;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            mDebugLog = debugLog;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            mGDPRConsent = consent;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
