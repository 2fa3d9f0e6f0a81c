/*
 * Drives each ad format through AdInfFactory and the AdManager that AdSdkHost sets up, against the
 * AdServer whose slot table each test fills before it asks for ads. A test adds its slot with the
 * format's AdType number, starts the request, and calls await until a listener field, a view or a
 * server counter shows the result. Heard keeps the AdListener callbacks in volatile fields because
 * they may arrive off the test thread. Where a slot must be routed to another network or be
 * disabled, fetchConfig stores its config first, so the SDK reads that strategy when the ad is
 * requested.
 */
package com.zendalia.ssp.sdk.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.zendalia.ssp.base.core.common.ConstantPool.AdType;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Each ad format of the SDK, as a caller asks for it through AdInfFactory and AdManager, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class AdFormatsTest extends AdSdkHost {

    /** What an AdListener heard. */
    static class Heard implements AdListener {
        /**
         * Volatile because the SDK may call back on another thread while await polls these fields
         * on the test thread.
         */
        volatile boolean ready, displayed, closed;
        /**
         * Boxed so that null means no error yet; a code of 0 would still count as an error heard.
         */
        volatile Integer errorCode;

        @Override public void onDisplayAd() { displayed = true; }
        @Override public void onClickAd(int source) {}
        @Override public void onCloseAd(int places) { closed = true; }
        @Override public void onAdReady() { ready = true; }
        @Override public void onAdError(String msg, int code) { errorCode = code; }
    }

    @Before
    @Override
    public void setUp() throws Exception {
        // AdController.isViewCovered counts impressions on the thread named "main", as on a device.
        Thread.currentThread().setName("main");
        // The rename comes first, so the SDK start and the activity built in super.setUp already
        // run on a thread named "main".
        super.setUp();
    }

    @Test
    public void bannerShowsItsImage() throws Exception {
        mServer.slot("banner", AdType.BANNER.getType());
        Heard heard = new Heard();

        mAdManager.showBanner(mActivity, "banner", Gravity.BOTTOM, heard);
        // await gives up after 300 rounds without failing, so the assertion below is what fails a
        // test whose callback never came.
        await(() -> heard.displayed);

        assertTrue(heard.displayed);
    }

    @Test
    public void splashShowsInTheCallersLayout() throws Exception {
        mServer.slot("splash", AdType.SPLASH.getType());
        SplashAd splash = AdInfFactory.getInstance().createSplashAd(mActivity, null, "splash");
        // The splash view must be in the activity before showSplashAd, as a caller places it in
        // its own layout.
        mActivity.setContentView(splash.getAdView());
        Heard heard = new Heard();

        mAdManager.showSplashAd(mActivity, splash, heard);
        await(() -> heard.displayed);

        assertTrue(heard.displayed);
        assertEquals(null, heard.errorCode);
    }

    @Test
    public void splashClickedAndLeftClosesWhenTheCallerResumes() throws Exception {
        // The slot is routed to "TOPON" and its config is stored before the splash is created, so
        // showFuseSplashAd takes that strategy and not the default "NUBIA".
        mServer.slot("splash-topon", AdType.SPLASH.getType()).dspCode = "TOPON";
        fetchConfig("splash-topon");
        FrameLayout container = new FrameLayout(mActivity);
        container.setId(View.generateViewId());
        mActivity.setContentView(container);
        SplashAd splash = AdInfFactory.getInstance().createSplashAd(mActivity, null, "splash-topon");
        // The splash gets the container's generated id; the test then expects the ad view as the
        // container's first child.
        splash.setSplashViewId(container.getId());
        Heard heard = new Heard();
        mAdManager.showFuseSplashAd(mActivity, splash, heard);
        await(() -> heard.displayed);

        // A click, then a pause and a resume, as when the user leaves for the ad and comes back;
        // no await follows, so onCloseAd must have run before onResume returns.
        container.getChildAt(0).performClick();
        splash.onPause();
        splash.onResume();

        assertTrue(heard.closed);
    }

    @Test
    public void insertShowsInADialogAndReportsItsClose() throws Exception {
        mServer.slot("insert", AdType.INSERT.getType());
        Heard heard = new Heard();

        AdInfFactory.getInstance().createInsertAd(mActivity, "insert").requestAd(heard);
        await(() -> heard.displayed);
        // Robolectric keeps the latest dialog shown; dismissing it must lead to onCloseAd, which
        // may come later, hence the await.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        await(() -> heard.closed);

        assertTrue(heard.closed);
    }

    @Test
    public void rewardVideoPlaysTheServersVideo() throws Exception {
        mServer.slot("reward", AdType.REWARDVIDEO.getType());
        RewardVideoAd reward = AdInfFactory.getInstance().createRewardVideoAd(mActivity, "reward");

        mAdManager.reqRewardVideoAd(reward, 1, null);
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The player is added to the content view; waiting for any child keeps the lookup below
        // from running before the player exists.
        await(() -> content.getChildCount() > 0);

        VideoView video = content.findViewById(mActivity.getResources().getIdentifier("vv_reward", "id", mActivity.getPackageName()));
        assertNotNull(video);
        // Only the ending is checked, because the URL's host part carries the server's random
        // port.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/video/ad.mp4"));
    }

    @Test
    public void lockScreenAdArrivesWithItsImage() throws Exception {
        mServer.slot("lock", AdType.LOCKAD.getType());
        // Clears the ad the RequestAdManager singleton kept from earlier requests, so the
        // lock-screen ad has to come from this request.
        RequestAdManager.getInstance().deleteAd();
        RequestAdManager.getInstance().setAd(null);
        // One-element arrays let the lambda set results that the test thread then reads.
        LockScreenAd.LockScreenResponse[] response = new LockScreenAd.LockScreenResponse[1];
        Bitmap[] image = new Bitmap[1];

        AdInfFactory.getInstance().createLockScreenAd("lock").requestAd((ad, bitmap, play) -> {
            response[0] = ad;
            image[0] = bitmap;
        });
        await(() -> response[0] != null);

        // AdServer builds each ad's title from its slot id.
        assertEquals("Stand-in ad lock", response[0].getTitle());
        assertNotNull(image[0]);
    }

    @Test
    public void searchAdsArriveForTheKeyword() throws Exception {
        mServer.slot("search", AdType.SEARCH.getType());
        List<?>[] ads = new List<?>[1];

        mAdManager.reqSearchAd(AdInfFactory.getInstance().createSearchAd(mActivity, "search", "cleaner"), new SearchAdListener() {
            @Override public void onAdReach(List<SearchAd.SearcheResponse> responses) { ads[0] = responses; }
            @Override public void onAdError(String msg, int code) {}
        });
        await(() -> ads[0] != null);

        // One ad, because AdServer puts a single entry in adms.
        assertEquals(1, ads[0].size());
        SearchAd.SearcheResponse ad = (SearchAd.SearcheResponse) ads[0].get(0);
        assertEquals("Stand-in ad search", ad.getTitle());

        // Shown in the page, then clicked: one impression and one click are reported.
        View view = new View(mActivity);
        mActivity.setContentView(view);
        // recordImpression and handleClick reach the imp and clk tracker URLs that AdServer put in
        // the ad; the equality checks after both awaits also catch a second report.
        ad.recordImpression(view);
        await(() -> mServer.count("imp") == 1);
        ad.handleClick(view);
        await(() -> mServer.count("clk") == 1);
        assertEquals(1, mServer.count("imp"));
        assertEquals(1, mServer.count("clk"));
    }

    @Test
    public void disabledSlotAndErrorAnswerReachTheListenerAsErrors() throws Exception {
        // The disabled slot reaches the SDK only through its config (is_imp 2), so fetchConfig
        // must run first; the broken slot needs no config, since its ad answer carries error_code
        // 3.
        mServer.slot("off", AdType.BANNER.getType()).disabled = true;
        mServer.slot("broken", AdType.INSERT.getType()).errorCode = 3;
        fetchConfig("off");
        BannerAd banner = AdInfFactory.getInstance().createBannerAd(mActivity, "off");
        Heard off = new Heard();
        banner.setHjAdListener(off);
        banner.requestShowAd();
        await(() -> off.errorCode != null);
        Heard broken = new Heard();

        AdInfFactory.getInstance().createInsertAd(mActivity, "broken").requestAd(broken);
        await(() -> broken.errorCode != null);

        // The disabled slot's -9000 comes from the SDK, not from the server; the server's 3
        // reaches the listener unchanged.
        assertEquals(-9000, (int) off.errorCode);
        assertEquals(3, (int) broken.errorCode);
    }
}
