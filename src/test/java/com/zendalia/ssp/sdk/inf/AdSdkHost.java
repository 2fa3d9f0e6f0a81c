package com.zendalia.ssp.sdk.inf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** What the host does for the ad SDK's tests: the stand-in ad server, the SDK's start, an activity to show ads in. */
abstract class AdSdkHost {

    AdServer mServer;
    Activity mActivity;
    AdManager mAdManager;

    @Before
    public void setUp() throws Exception {
        mServer = AdServer.start();
        AdInfFactory.getInstance().attach(RuntimeEnvironment.getApplication(), "3", false);
        mAdManager = AdInfFactory.getInstance().getAdManager();
        Utils.init(RuntimeEnvironment.getApplication(), false);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Has the SDK fetch and store the slot's config, as it does for a slot's first request. */
    static void fetchConfig(String slot) throws InterruptedException {
        RequestAdManager.getInstance().getAdConfig(slot, "");
        await(() -> RequestAdManager.getInstance().getAdSlotidConfig(slot, false) != null);
    }
}
