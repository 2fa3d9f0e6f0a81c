/*
 * Static entry points that check arguments and start splash, interstitial and banner ads. Every
 * method first calls checkAdInit, which throws when AdManager.init has not run. On null or empty
 * arguments each method logs and returns, and only the splash variants report error -1281 to the
 * listener. The class-based splash variant also starts the given next Activity after a delay, so
 * the app moves on even without an ad.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

/**
 * NormalAdManager是广告跳转类型的广告的入口，主要包括三种：开屏、插屏和banner
 */
public final class NormalAdManager {
	
	/**
	 * 展示融合开屏广告
	 * @param activity
	 * @param splashAd 
	 * @param splashAdListener
	 */
	public static void showFuseSplashAd(Activity activity, SplashAd splashAd, AdListener splashAdListener){
		
		checkAdInit();   //检测是否执行AdManager.init
		LogUtils.d("showSplashAd");
		
		if (activity == null || splashAd == null) {
			LogUtils.e("参数中有空参！");
			if(splashAdListener != null){
				splashAdListener.onAdError("参数中有空参！", -1281);
			}
			return;
		}
		
		LogUtils.d("showSplashAd");
		splashAd.setHjAdListener(splashAdListener);
		// The fused variant calls requestShowAd, whereas the plain splash variant calls
		// loadAndShowAd.
		splashAd.requestShowAd();
	}
	
	/**
	 * 展示开屏广告
	 * @param activity
	 * @param splashAd 
	 * @param splashAdListener
	 */
	public static void showSplashAd(Activity activity, SplashAd splashAd, AdListener splashAdListener){
		
		checkAdInit();   //检测是否执行AdManager.init
		LogUtils.d("showSplashAd");
		
		if (activity == null || splashAd == null) {
			LogUtils.e("参数中有空参！");
			if(splashAdListener != null){
				splashAdListener.onAdError("参数中有空参！", -1281);
			}
			return;
		}
		
		LogUtils.d("showSplashAd");
		splashAd.setHjAdListener(splashAdListener);
		splashAd.loadAndShowAd();   //加载并展示开屏广告
	}

    /**
     *
     * @param activity
     * @param clazz
     * @param adSlotId
     * @param splashAdListener
     * @param brandImgId
     */
	public static void showSplashAd(Activity activity, Class clazz,
										String adSlotId, AdListener splashAdListener,int brandImgId) {
		checkAdInit();
		if (activity == null || TextUtils.isEmpty(adSlotId)) {
			LogUtils.e("参数中有空参！");
			if(splashAdListener != null){
				splashAdListener.onAdError("参数中有空参！", -1281);
			}
			// Navigation still happens on bad input, so the caller is not left on the splash
			// screen.
			loopActivity(activity, clazz);
			return;
		}
		SplashAd splashAd = new SplashAd(activity, clazz, adSlotId);
		// The brand image id is set before loading starts.
		splashAd.setBrandPormotionImg(brandImgId);
		splashAd.setHjAdListener(splashAdListener);
		splashAd.loadAndShowAd();   //加载并展示开屏广告
	}

	/**
	 * 展示插屏广告
	 * @param activity
	 * @param adSlotId
	 * @param adListener
	 */
	public static void showInsertAdView(Activity activity, String adSlotId, AdListener adListener){
		
		checkAdInit();
		// Unlike the splash variants, invalid arguments are not reported to the listener.
		if (activity == null || TextUtils.isEmpty(adSlotId)) {
			LogUtils.e("参数中有空参！");
			return;
		}
		
		InsertAd insertAd = new InsertAd(activity, adSlotId);
		insertAd.setHjAdListener(adListener);
		insertAd.loadAndShowAd();
	}

	/**
	 *
	 * @param activity
	 * @param adSlotId
	 * @param gravity 展示广告容器在界面的引力
	 * @param adListener
	 */
	public static void showBanner(Activity activity, final String adSlotId, int gravity,
								  AdListener adListener) {
		checkAdInit();
		if (activity == null || TextUtils.isEmpty(adSlotId)) {
			LogUtils.e("参数中有空参！");
			return;
		}
		BannerAd bannerAd = new BannerAd(activity, adSlotId);
		bannerAd.setHjAdListener(adListener);
		// The cast assumes BannerAd's view is an AbsAdView.
		AbsNormalAd.AbsAdView adView = (AbsNormalAd.AbsAdView) bannerAd.getAdView();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = gravity;

		// addContentView adds the banner on top of the existing content rather than replacing it.
		activity.addContentView(adView, params);
	}

	/**
	 *
	 * @param activity
	 * @param clazz
	 */
	private static void loopActivity(Activity activity, final Class clazz) {
		if (activity != null && clazz != null) {
			Intent intent = new Intent(activity, clazz);
			loopActivity(activity,intent);
		}
	}

	/**
	 *
	 * @param activity
	 * @param intent
	 */
	private static void loopActivity(final Activity activity,final Intent intent) {
		if(activity != null && intent != null){
			// Starts the Activity after 2000 ms, and only if the current activity is not finishing
			// by then.
			Utils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!activity.isFinishing()){
						activity.startActivity(intent);
					}
				}
			},2000);
		}
	}

    /**
     * 检测sdk是否初始(AdManager.init是否执行)
     */
	private static void checkAdInit() {
		if (!AdManager.isAdInit()) {
			// Thrown before any argument check, so calls with null arguments also fail here when
			// init is missing.
			throw new RuntimeException("AdManager.init() not call");
		}
	}
	
}
