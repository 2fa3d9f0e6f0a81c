package com.zendalia.ssp.base.core.common;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.zendalia.ssp.sdk.privacy.PrivacyComplianceChecker;

/**
 * Starts the Pangle SDK once per process, with the user's consent, like ToponAdInitManager does
 * for TopOn. A later init only reports the outcome of the first.
 */
public class PangleAdInitManager {

    public static synchronized void init(Context context, String appId, boolean debug, PAGSdk.PAGInitCallback callback) {
        if (PAGSdk.isInitSuccess()) {
            callback.success();
            return;
        }
        PAGConfig config = new PAGConfig.Builder()
                .appId(appId)
                .debugLog(debug)
                .setGDPRConsent(getUserConsentValue())
                .build();
        PAGSdk.init(context, config, callback);
    }

    public static boolean isInited() {
        return PAGSdk.isInitSuccess();
    }

    /** Ignored before the first init, which reads consent itself. */
    public static void updateGDPRConsent() {
        if (PAGSdk.isInitSuccess()) {
            PAGConfig.setGDPRConsent(getUserConsentValue());
        }
    }

    /** 1 the user consents, 0 not. */
    private static int getUserConsentValue() {
        return PrivacyComplianceChecker.isUserConsent() ? 1 : 0;
    }
}
