package com.zendalia.ssp.sdk.inf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talletia.storagecleanup.Runner;
import com.zendalia.ssp.base.core.common.ConstantPool.AdType;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An example caller of the ad SDK's formats that the app doesn't show (run with -Dtest=AdExample): in one
 * host activity it asks the stand-in ad server, through AdInfFactory and its AdManager, for a banner, a
 * splash, a reward video, a lock-screen ad, search ads and the full-screen video, printing what each
 * listener hears and writing a PNG of the activity while each one shows (target/examples/); then a slot
 * that the server disables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class AdExample extends AdSdkHost {
    private final Set<String> mHeard = ConcurrentHashMap.newKeySet();
    private final File mOut = new File("target/examples");

    @Test
    public void run() throws Exception {
        // The SDK counts impressions on the thread named "main", as on a device.
        Thread.currentThread().setName("main");
        mOut.mkdirs();
        mServer.slot("splash", AdType.SPLASH.getType());
        SplashAd splash = AdInfFactory.getInstance().createSplashAd(mActivity, null, "splash");
        mActivity.setContentView(splash.getAdView());
        mAdManager.showSplashAd(mActivity, splash, listener(AdListener.class, "splash"));
        shown("splash", "onDisplayAd");

        mServer.slot("reward", AdType.REWARDVIDEO.getType());
        page();
        mAdManager.reqRewardVideoAd(AdInfFactory.getInstance().createRewardVideoAd(mActivity, "reward"), 1,
                listener(RewardVideoAdListener.class, "reward"));
        int player = mActivity.getResources().getIdentifier("vv_reward", "id", mActivity.getPackageName());
        await(() -> mActivity.findViewById(player) != null);
        VideoView video = mActivity.findViewById(player);
        print("reward", video == null ? "no player shown" : "the player plays " + shadowOf(video).getVideoURIString());
        shown("reward", null);

        // The lock-screen and search ads come as data: the caller shows them in its own views.
        LinearLayout lockViews = page();
        mServer.slot("lock", AdType.LOCKAD.getType());
        LockScreenAd lock = AdInfFactory.getInstance().createLockScreenAd("lock");
        lock.requestAd((ad, bitmap, play) -> mActivity.runOnUiThread(() -> {
            print("lock", "onAdReach(" + ad.getTitle() + ", " + ad.getSubTitle() + ", image " + (bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight()) + ")");
            ImageView image = new ImageView(mActivity);
            image.setImageBitmap(bitmap);
            lockViews.addView(image, new LinearLayout.LayoutParams(-1, 400));
            lockViews.addView(text(ad.getTitle()));
            lock.adShow();
        }));
        shown("lock", "onAdReach");

        LinearLayout searchViews = page();
        mServer.slot("search", AdType.SEARCH.getType());
        mAdManager.reqSearchAd(AdInfFactory.getInstance().createSearchAd(mActivity, "search", "cleaner"), new SearchAdListener() {
            @Override
            public void onAdReach(List<SearchAd.SearcheResponse> ads) {
                mActivity.runOnUiThread(() -> ads.forEach(ad -> {
                    print("search", "onAdReach: " + ad.getTitle() + ", " + ad.getSubTitle());
                    searchViews.addView(text("Search: " + ad.getTitle()));
                }));
            }

            @Override
            public void onAdError(String msg, int code) {
                print("search", "onAdError(" + msg + ", " + code + ")");
            }
        });
        shown("search", "onAdReach");

        // The full-screen video, as written, only reads its slot's stored config: it shows nothing.
        FullScreenVideoAd full = new FullScreenVideoAdImpl(mActivity, "fullscreen");
        ((com.zendalia.ssp.sdk.normal.FullScreenVideoAd) full.getOrigin()).loadAndShowAd(false, 1);
        Runner.settle(10);
        print("fullscreen", "loadAndShowAd done, isVideoReady() " + full.isVideoReady() + ", nothing shows");

        // The banner in the caller's layout, at the width of the screen.
        mServer.slot("banner", AdType.BANNER.getType());
        BannerAd banner = AdInfFactory.getInstance().createBannerAd(mActivity, "banner");
        banner.setHjAdListener(listener(AdListener.class, "banner"));
        page().addView(banner.getAdView(), new LinearLayout.LayoutParams(-1, 400));
        banner.requestShowAd();
        shown("banner", "onDisplayAd");

        // A slot whose config, as the SDK stored it from an earlier request, says it shows no ads.
        mServer.slot("off", AdType.BANNER.getType()).disabled = true;
        fetchConfig("off");
        BannerAd off = AdInfFactory.getInstance().createBannerAd(mActivity, "off");
        off.setHjAdListener(listener(AdListener.class, "off"));
        off.requestShowAd();
        await(() -> mHeard.contains("off onAdError"));
    }

    /** A new empty page of the host activity. */
    private LinearLayout page() {
        LinearLayout page = new LinearLayout(mActivity);
        page.setOrientation(LinearLayout.VERTICAL);
        mActivity.setContentView(page);
        return page;
    }

    private TextView text(String text) {
        TextView view = new TextView(mActivity);
        view.setText(text);
        return view;
    }

    private void print(String format, String what) {
        mHeard.add(format + " " + what.replaceAll("[(:].*", ""));
        System.out.println("[example] " + format + ": " + what);
    }

    /** A listener of that type that prints each call it gets. */
    private <T> T listener(Class<T> type, String format) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : format;
            }
            print(format, method.getName() + "(" + (args == null ? "" : Arrays.toString(args).replaceAll("^\\[|]$", "")) + ")");
            return null;
        }));
    }

    /** Waits for the call (or any time, for none), then writes the activity's PNG. */
    private void shown(String format, String call) throws Exception {
        await(() -> call == null || mHeard.contains(format + " " + call) || mHeard.contains(format + " onAdError"));
        Runner.settle(10);
        File png = new File(mOut, "ad-" + format + ".png");
        Runner.png(mActivity, png);
        System.out.println("[example] " + format + ": " + png);
    }
}
