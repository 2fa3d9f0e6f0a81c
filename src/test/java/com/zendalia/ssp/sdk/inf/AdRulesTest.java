/*
 * Checks the SDK rules that the formats rest on, each against AdServer slots set up per test:
 * routing a native slot by its stored strategy and backup, the wait for an answer, and the ad
 * cache. requestNative stores the slot's config with fetchConfig, asks for a native ad through
 * AdManager, and waits until Native records an image mode or an error. The cache test clears
 * RequestAdManager's kept ad, then compares the server's count of ad requests before and after a
 * second lock-screen request.
 */
package com.zendalia.ssp.sdk.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zendalia.ssp.base.core.common.ConstantPool.AdType;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import adserver.AdServer;

/** The rules the ad formats rest on: strategy routing and its backup, the response timeout, the ad cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRulesTest extends AdSdkHost {

    /** What a native request handed on: the image mode of the first ad (7 TopOn, 8 Pangle), or the error. */
    static class Native implements NativeAdListener {
        volatile Integer imgMode, errorCode;

        /**
         * Reads element 0, so each success path relies on at least one response.
         */
        @Override public void onAdReach(List<NativeAd.NativeResponse> responses) { imgMode = responses.get(0).getImgMode(); }
        @Override public void onTTAdExpressReach(List<NativeAd.NativeResponse> responses) {}
        @Override public void onAdError(String msg, int code) { errorCode = code; }

        boolean done() {
            return imgMode != null || errorCode != null;
        }
    }

    private Native requestNative(String slot) throws InterruptedException {
        fetchConfig(slot);
        Native heard = new Native();
        mAdManager.reqNativeAd(AdInfFactory.getInstance().createNativeAd((android.content.Context) mActivity, slot), heard);
        await(heard::done);
        return heard;
    }

    @Test
    public void nativeSlotGoesWhereItsStrategySaysAndFallsBackToItsBackup() throws Exception {
        AdServer.Slot topOn = mServer.slot("topon", AdType.NATIVE.getType());
        topOn.dspCode = "TOPON";
        AdServer.Slot pangleShare = mServer.slot("pangle-share", AdType.NATIVE.getType());
        pangleShare.dspCode = "TOPON";
        pangleShare.backupDspCode = "PANGLE";
        // A share of 0 leaves the main strategy no requests, so this slot is always served by its
        // "PANGLE" backup, seen as image mode 8.
        pangleShare.per = 0;
        AdServer.Slot fallback = mServer.slot("fallback", AdType.NATIVE.getType());
        fallback.dspCode = "TOPON";
        // An empty dsp_adslot_id leaves the main strategy with no placement: with a backup the
        // request falls back to it, and without one ("failing") it ends in error 2002.
        fallback.dspAdslotId = "";
        fallback.backupDspCode = "PANGLE";
        AdServer.Slot failing = mServer.slot("failing", AdType.NATIVE.getType());
        failing.dspCode = "TOPON";
        failing.dspAdslotId = "";

        assertEquals(7, (int) requestNative("topon").imgMode);
        assertEquals(8, (int) requestNative("pangle-share").imgMode);
        assertEquals(8, (int) requestNative("fallback").imgMode);
        Native failed = requestNative("failing");
        assertNull(failed.imgMode);
        assertEquals(2002, (int) failed.errorCode);
    }

    @Test
    public void answerLaterThanTheTimeoutIsAnError() throws Exception {
        AdServer.Slot slow = mServer.slot("slow", AdType.INSERT.getType());
        // The SDK is told to wait 1 s (rqto), but the answer comes after 1.3 s, so the request
        // must end in error -2.
        slow.timeoutSeconds = 1;
        slow.delayMillis = 1300;
        AdFormatsTest.Heard heard = new AdFormatsTest.Heard();

        AdInfFactory.getInstance().createInsertAd(mActivity, "slow").requestAd(heard);
        await(() -> heard.errorCode != null);

        assertEquals(-2, (int) heard.errorCode);
    }

    @Test
    public void adsMarkedForTheCacheAreKeptAndServeTheNextLockScreenRequest() throws Exception {
        RequestAdManager.getInstance().deleteAd();
        RequestAdManager.getInstance().setAd(null);
        mServer.slot("plain", AdType.NATIVE.getType());
        requestNative("plain");
        // A slot without is_cache leaves nothing kept, so getAd stays null after a plain native
        // request.
        assertNull(RequestAdManager.getInstance().getAd());
        mServer.slot("lock", AdType.LOCKAD.getType());
        String[] titles = new String[2];
        AdInfFactory.getInstance().createLockScreenAd("lock").requestAd((ad, bitmap, play) -> titles[0] = ad.getTitle());
        await(() -> titles[0] != null);
        // Ad requests counted after the first lock-screen ad; after setAd(null) clears the current
        // ad, the second request must be served from the kept ad without another /ssp/ad hit.
        int requests = mServer.count("ad");
        RequestAdManager.getInstance().setAd(null);
        AdInfFactory.getInstance().createLockScreenAd("lock").requestAd((ad, bitmap, play) -> titles[1] = ad.getTitle());
        await(() -> titles[1] != null);

        assertEquals("Stand-in ad lock", titles[1]);
        assertEquals(requests, mServer.count("ad"));
        // A native slot marked is_cache: after its request, getAd returns its ad even though
        // setAd(null) ran.
        mServer.slot("kept", AdType.NATIVE.getType()).cache = true;
        requestNative("kept");
        RequestAdManager.getInstance().setAd(null);
        assertEquals("kept", RequestAdManager.getInstance().getAd().adSlotId);
    }
}
