package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

import java.util.function.Supplier;

/**
 * Stand-in for Pangle (PAG) SDK: init with an app id, answered on the main thread. Ads load only after it (see load).
 */
public class PAGSdk {

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    private static Context sContext;
    private static boolean sInitSuccess;

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        final boolean ok = context != null && !TextUtils.isEmpty(config.mAppId);
        if (ok) {
            sContext = context.getApplicationContext();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ok) {
                callback.fail(4000, "app id or context missing");
                return;
            }
            sInitSuccess = true;
            callback.success();
        });
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    /**
     * The stand-in's own: how every ad kind loads. On the main thread the listener gets the ad
     * that make builds (in the context init was given), or an error before init or without a slot.
     */
    public static <T> void load(String slotId, PAGLoadListener<T> listener, Supplier<T> make) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!sInitSuccess) {
                listener.onError(4001, "sdk not initialized");
            } else if (TextUtils.isEmpty(slotId)) {
                listener.onError(40006, "slot id is empty");
            } else {
                listener.onAdLoaded(make.get());
            }
        });
    }

    /** The stand-in's own: the context its ads' views are made in. */
    public static Context getContext() {
        return sContext;
    }
}
