/*
 * Static entry point of the ad SDK. init records the app id, network environment and network type,
 * then registers the download receiver and download manager on a background pool. Every request or
 * show method returns quietly until isAdInit sees both a context and an app id. Display calls are
 * forwarded to NormalAdManager or to the passed ad object. Server JSON responses become CommonAd
 * lists through getBeanFromJson, which first stores global switches via parserSwitch and then
 * builds one Ad per entry with parserAd and add2List.
 */
package com.zendalia.ssp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.receiver.DownloadReceiver;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.report.exception.ReportExceptionManager;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAdUtil;
import com.zendalia.ssp.base.core.sdk.CommonAd.RePortAd;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.inf.IRecommendListener;
import com.zendalia.ssp.sdk.inf.RewardVideoAdListener;
import com.zendalia.ssp.sdk.listener.AdListener;
import com.zendalia.ssp.sdk.listener.NativeAdListener;
import com.zendalia.ssp.sdk.listener.SearchAdListener;
import com.zendalia.ssp.sdk.normal.NativeAd;
import com.zendalia.ssp.sdk.normal.NormalAdManager;
import com.zendalia.ssp.sdk.normal.RewardVideoAd;
import com.zendalia.ssp.sdk.normal.SearchAd;
import com.zendalia.ssp.sdk.normal.SplashAd;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {
	/**
	 * Process-wide listener shared by all callers; the setter replaces any earlier one, and
	 * passing null clears it.
	 */
	static AdShareClickListener adShareClickListener;
	public static void setAdShareClickListener(AdShareClickListener adShareClickListener) {
		AdManager.adShareClickListener = adShareClickListener;
	}
	public static AdShareClickListener getAdShareClickListener() {
		return adShareClickListener;
	}

	public enum AppDownloadState {
		APP_SHOW, APP_START_DOWNLOAD, APP_DOWNLOAD_COMPLETE, APP_INSTALL_COMPLETE
	}

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private AdManager() {
	}

	/** 初始化广告模块 */
	public static boolean init(final Context context, String appId) {
		// Chains to the four-argument overload with debug off, which then supplies an empty
		// download mode and network type 2.
		return init(context, appId, false);
	}

	public static boolean init(final Context context, String appId,
			boolean isDebug) {
		// The boolean from the five-argument overload is not passed on, so this overload returns
		// true even when that call rejected its input.
		init(context, appId, isDebug, "", 2);
		return true;
	}

	public static boolean init(final Context context, String appId,
			boolean isDebug, String downloadMode) {
		init(context, appId, isDebug, downloadMode, 2);
		return true;
	}
	/**
	 * 广告初始化接口
	 * @param context
	 * @param appId appId
	 * @param isDebug  true为调试模式，false为正式版本，正式发布时为false
	 * @param downloadMode 下载方式
	 * @param i 网络类型
	 * @return
	 */
	public static boolean init(final Context context, String appId,
			boolean isDebug, String downloadMode, int i) {
		// Without a context or a non-empty app id, nothing is changed and false is returned.
		if (context == null || TextUtils.isEmpty(appId)) {
			return false;
		}
		// A second call after a successful init returns true at once, so its debug flag and
		// network type are ignored and the first call's settings stay in effect.
		if (isAdInit()) {
			return true;
		}
		if(isDebug) {//测试环境
			Config.setNetEnvironment(Config.NetEnvironment.DEBUG);
		}else {//线上环境
			Config.setNetEnvironment(Config.NetEnvironment.ONLINE);
		}
		Utils.init(context, isDebug);
		Config.init(appId);
		// Written straight onto the request singleton; the shorter overloads always store 2 here.
		RequestAdManager.getInstance().mNetType = i;

		// initManager runs on the short pool, so init returns before the receiver is registered
		// and the download manager exists.
		ThreadManager.getShortPool().execute(new Runnable() {
			@Override
			public void run() {
				initManager(context);
			}
		});

		return true;
	}

	/**
	 * Installs the exception handler, then registers the receiver on the application context and
	 * gives the download manager only a weak reference to the passed context.
	 */
	private static void initManager(Context context) {
		ReportExceptionManager.getInstance().initExceptionHandler();
		// 注册自安装广播
		DownloadReceiver.registerReceiver(context.getApplicationContext());

		DownLoadManager.getInstance(new WeakReference<Context>(context));
	}

	/**
	 * 请求激励视频广告
	 * @param adListener 激励视频广告类
	 * @param adType  广告类型
	 * @param videoAdListener  广告监听器
	 */
	public static void reqRewardVideoAd(RewardVideoAd adListener, int adType, RewardVideoAdListener videoAdListener){

		// The listener is attached before loadAndShowAd so that callbacks raised by the load reach
		// it. A null ad object means nothing is requested and no callback fires.
		if(!isAdInit()) {
			return;
		}
		if(adListener != null) {
            adListener.setRewardVideoAdListener(videoAdListener);
			adListener.loadAndShowAd(adType);

		}

	}
	
	/**
	 * request splash ad and show
	 * 
	 * @param context
	 *            activity
	 * @param splashAd
	 *            SplashAd
	 */
	public static void showSplashAd(Activity context, SplashAd splashAd) {
		if (!isAdInit()) {
			return;
		}
        // Same path as the three-argument overload, with no listener.
        NormalAdManager.showSplashAd(context, splashAd, null);
	}

	/**
	 * request fuse splash ad ad and show
	 *
	 * @param context
	 *            activity
	 * @param splashAd
	 *            SplashAd
	 * @param listener
	 *            AdListener
	 */
	public static void showFuseSplashAd(Activity context, SplashAd splashAd, AdListener listener) {
		if (!isAdInit()) {
			return;
		}
		NormalAdManager.showFuseSplashAd(context, splashAd, listener);
	}
	/**
	 * request splash ad and show
	 * 
	 * @param context
	 *            activity
	 * @param splashAd
	 *            SplashAd
	 * @param listener
	 *            AdListener
	 */
	public static void showSplashAd(Activity context, SplashAd splashAd, AdListener listener) {
		if (!isAdInit()) {
			return;
		}
		NormalAdManager.showSplashAd(context, splashAd, listener);
	}

	/**
	 * request splash ad and show
	 * 
	 * @param context
	 *            activity
	 * @param cls
	 *            jump to activity
	 * @param splashAdslotId
	 *            splash ad slot id
	 */
	public static void showSplashAd(Activity context, Class cls,
			String splashAdslotId, int dflagTime) {
		// Passes a null listener; dflagTime is forwarded unchanged.
		showSplashAd(context, cls, splashAdslotId, null, dflagTime);
	}
	/**
	 * request splash ad and show with default time
	 * 
	 * @param context
	 *            activity
	 * @param cls
	 *            jump to activity
	 * @param splashAdslotId
	 *            splash ad slot id
	 */
	public static void showSplashAd(Activity context, Class cls,
			String splashAdslotId) {
		// Passes -1 as dflagTime, the value every overload without a time argument uses.
		showSplashAd(context, cls, splashAdslotId, null, -1);
	}

	/**
	 * request splash ad and show with default time
	 * 
	 * @param context
	 *            activity
	 * @param cls
	 *            jump to activity
	 * @param splashAdslotId
	 *            splash ad slot id
	 */
	public static void showSplashAd(Activity context, Class cls,
			String splashAdslotId, AdListener listener) {
		if (!isAdInit()) {
			return;
		}
		NormalAdManager.showSplashAd(context, cls, splashAdslotId, listener, -1);
	}
	
	/**
	 * request splash ad and show
	 * 
	 * @param context
	 *            activity
	 * @param cls
	 *            jump to activity
	 * @param splashAdslotId
	 *            splash ad slot id
	 * @param dflagTime
	 *            default show time(s)
	 */
	public static void showSplashAd(Activity context, Class cls,
			String splashAdslotId, AdListener listener, int dflagTime) {
		if (!isAdInit()) {
			return;
		}
		NormalAdManager.showSplashAd(context, cls, splashAdslotId, listener,
				dflagTime);
	}

	/**
	 * request insert ad and show
	 * 
	 * @param activity
	 * @param insertAdSlotId
	 */
	public static void showInsertAdView(Activity activity,
			String insertAdSlotId) {
		// Passes a null listener to the three-argument overload, which does the init check.
		showInsertAdView(activity, insertAdSlotId, null);
	}

	/**
	 * request insert ad and show
	 * 
	 * @param activity
	 * @param insertAdSlotId
	 */
	public static void showInsertAdView(Activity activity,
			String insertAdSlotId, AdListener listener) {
		if (!isAdInit()) {
			return;
		}
		NormalAdManager.showInsertAdView(activity, insertAdSlotId, listener);
	}

	/**
	 * request banner ad and show
	 * 
	 * @param activity
	 * @param bannerAdSlotId
	 *            banner ad slot id
	 * @param duration
	 *            banner duration
	 */
	public static void showBanner(Activity activity, String bannerAdSlotId,
			int duration) {
		// Passes a null listener to the four-argument overload, which does the init check.
		showBanner(activity, bannerAdSlotId, duration, null);
	}

	/**
	 * request banner ad and show
	 * 
	 * @param activity
	 * @param bannerAdSlotId
	 *            banner ad slot id
	 * @param duration
	 *            banner duration
	 * @param listener
	 *            AdListener
	 */
	public static void showBanner(Activity activity, String bannerAdSlotId,
			int duration, AdListener listener) {
		if (!isAdInit()) {
			return;
		}
		NormalAdManager.showBanner(activity, bannerAdSlotId, duration, listener);
	}
	/**
	 * 请求NativeAd
	 * @param nativeAdRequestListener
	 */
	public static void reqNativeAd(NativeAd nativeAd, NativeAdListener nativeAdRequestListener) {
		if(!isAdInit()) {
			return;
		}
		// A null NativeAd is ignored, and the listener is never called in that case.
		if (nativeAd != null) {
			nativeAd.requestAd(nativeAdRequestListener);
		}
	}

	/**
	 * 请求搜索Native广告
	 * @param searchAd
	 * @param searchAdRequestListener
	 */
	public static void reqSearchAd(SearchAd searchAd, SearchAdListener searchAdRequestListener) {
		if(!isAdInit()) {
			return;
		}
		// A null SearchAd is ignored, and the listener is never called.
		if (searchAd != null) {
			searchAd.requestAd(searchAdRequestListener);
		}
	}

	/**
	 * 释放资源，用于反注册资源操作
	 */
	public static void onDestroy() {
		// Does nothing before init; otherwise it unregisters the download receiver and calls
		// ThreadManager.onDestroy.
		if(!isAdInit()) {
			return;
		}
		DownloadReceiver.unregisterReceiver(Utils.getContext());
		ThreadManager.onDestroy();
	}

	public static boolean isAdInit() {
		// Both values must be present: a context with an empty app id still counts as not
		// initialised, and each false result is logged at debug level.
		if (Utils.getContext() ==  null || TextUtils.isEmpty(Config.mAppId)) {
			LogUtils.d("未初始化！Utils.getContext()=="+Utils.getContext());
			return false;
		}

		return true;
	}

	public static boolean isDebug() {
		// Reports the log switch, not the network environment chosen in init.
		return LogUtils.mIsShowLog;
	}

	public static void checkupdate(Context context) {

	}

	public static void crashTest() {
		// Throws a NullPointerException in every environment except ONLINE, and does nothing in
		// ONLINE.
		if (Config.getNetEnvironment() != Config.NetEnvironment.ONLINE) {
			throw new NullPointerException();
		}
	}


	public static com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd generateWebAd(
			String data) {

		if (!isAdInit()) {
			return null;
		}

		if (Utils.getContext() == null)
			return null;
		LogUtils.i("data:" + data);
		String dataBase64 = "";
		String dataJson = null;

		LogUtils.i("dataBase64:" + dataBase64);


		try {
			dataJson = URLDecoder.decode("", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		LogUtils.i("dataJson:" + dataJson);
		if (TextUtils.isEmpty(dataJson)) {
			LogUtils.e("json 为空！");
			return null;
		}

		// The single ad object is wrapped as {"adms":[object]} so that adJson has the same shape
		// as a full server response handled by getBeanFromJson.
		try {
			JSONObject obj = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject data_obj = new JSONObject(dataJson);
			array.put(data_obj);
			obj.put("adms", array);
			// Stays empty when the object has no request_id.
			String request_id = "";
			if (data_obj.has("request_id")) {
				request_id = data_obj.getString("request_id");
			}

			Ad ad = parserAd(data_obj);
			ad.request_id = request_id;
			ad.adJson = obj.toString();
			return new RePortAd(ad);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	public static ArrayList<com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd> generateCommonAd (
			String ad) {

		if (!isAdInit()) {
			return null;
		}

		if (Utils.getContext() == null)
			return null;

		try {
			// Returns null for empty input, for a non-zero error_code, or when a required field is
			// missing and a JSONException is thrown.
			return getBeanFromJson(ad);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static CommonAd getDownloadingCommonAdItem(String packageName) {
		if (!isAdInit()) {
			return null;
		}

		if (Utils.getContext() == null) {
			return null;
		}
		// The lookup runs only when the host app's package name starts with the fixed prefix; for
		// every other host the result is null.
		if (Utils.getContext().getPackageName()
				.startsWith("cn.nubia.")) {
			return CommonAdUtil.query(packageName);
		}
		return null;
	}

	/**
	 * @description 将json转为广告列表
	 * @param adJson
	 * @return
	 * @throws JSONException
	 */
	private synchronized static ArrayList<com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd> getBeanFromJson(
			String adJson) throws JSONException {
		// Synchronized on the class, so two responses never run parserSwitch or build their lists
		// at the same time.
		if (TextUtils.isEmpty(adJson)) {
			LogUtils.e("json 为空！");
			return null;
		}

		JSONObject obj = new JSONObject(adJson);
		// error_code is required; if it is missing, the JSONException reaches generateCommonAd,
		// which returns null.
		int error_code = obj.getInt("error_code");


		// Only code 0 goes on to parsing. Every other code, listed or not, returns null, so
		// callers cannot tell a server error from any other failure.
		switch (error_code) {
		case 0:
			break;

		case 6:
			return null;
		case 1:
		case 2:
		case 3:
		case 4:

			return null;
		default:
			return null;
		}

		// 解析开关数据
		parserSwitch(obj);

		String request_id = "";
		if (obj.has("request_id")) {
			request_id = obj.getString("request_id");
		}
		ArrayList<com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd> commonAds = new ArrayList<com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd>();
		JSONArray data_array = obj.getJSONArray("adms");
		if (data_array == null) {
			LogUtils.w("服务器返回的广告集合为null");
			return commonAds;
		}

		// Non-object entries are skipped by optJSONObject. For example, [obj, 5, obj] yields two
		// ads. Each ad gets the shared request_id and the full response text as adJson.
		for (int i = 0; i < data_array.length(); i++) {
			JSONObject data_obj = data_array.optJSONObject(i);
			if (data_obj != null) {
				// parserAd can throw for fields it reads outside its own try blocks, which aborts
				// the whole list, not just this entry.
				Ad ad = parserAd(data_obj);
				ad.request_id = request_id;
				ad.adJson = adJson;
				com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd commonAd = new RePortAd(ad );
				commonAds.add(commonAd);
			}
		}

		return commonAds; // 返回广告集合
	}

	private static void parserSwitch(JSONObject obj) throws JSONException {
		// The value is in seconds and is stored in milliseconds, so 300 becomes 300000. Zero or a
		// negative value keeps the earlier static value.
		long expirationTime = obj.getLong("expiration_time");
		if(expirationTime >  0) {
            ReportTrackerManager.EXPIRATION_TIME = expirationTime * 1000;
		}
		// Same conversion and rule as above, applied to the banner request interval in Config.
		long banner_min_interval = obj.getLong("get_ad_in_same_view_interval");
		if(banner_min_interval >  0) {
			Config.BANNER_REQUEST_INTERVAL = banner_min_interval * 1000;
		}
		SharedPreferences.Editor edit = Utils.getSp().edit();

		// Each optional switch has its own try, so a missing one does not prevent the others from
		// being stored. brkdwn is kept as the raw int, while the next two are true only when the
		// value is 1.
		try {
			edit.putInt("is_report_crash_log_switch", obj.getInt("brkdwn"));
		} catch (Exception e) {
			LogUtils.w("无上报异常开关字段返回");
		}

		try {
			edit.putBoolean("dwlconfirm", obj.getInt("dwlconfirm") == 1);
		} catch (Exception e) {
			LogUtils.w("无下载二次确认开关字段返回");
		}

		try {
			edit.putBoolean("lg_swh", obj.getInt("lg_swh") == 1);
		} catch (Exception e) {
			LogUtils.w("无logo开关字段返回");
		}
		// commit writes synchronously, so the switches are saved before the ads are parsed.
		edit.commit();
	}

	private static Ad parserAd(JSONObject data_obj) throws JSONException {
		Ad ad = new Ad();
		// Keeps the raw text of the entry alongside the parsed fields.
		ad.mSourceData = data_obj.toString();
		if (data_obj.has("adslot_id")) {
			ad.adSlotId = data_obj.getString("adslot_id");
		}
		if (data_obj.has("ad_type")) {
			ad.setAdType( data_obj.getInt("ad_type"));
		}
		if (data_obj.has("interaction_type")) {
			ad.setInteractionType(data_obj.getInt("interaction_type"));
		}
		if (data_obj.has("w")) {
			ad.w = data_obj.getInt("w");
		}
		if (data_obj.has("h")) {
			ad.h = data_obj.getInt("h");
		}
		if (data_obj.has("cl_type")) {
			ad.cl_type = data_obj.getInt("cl_type");
		}

		if (data_obj.has("ad_source")) {
			ad.ad_source = data_obj.getString("ad_source");
		}
		// Created before any tracker list is added, so the puts at the end never hit a null map.
		ad.trackerGroup = new SparseArray<String[]>();
		// Reads are sequential: if lg is missing, lgsrc is not read; if only lgsrc is missing, lg
		// keeps its value.
		try {
			ad.lg = data_obj.getInt("lg");
			ad.lgsrc = data_obj.getString("lgsrc");
		} catch (JSONException e) {
			LogUtils.w("lg or lgsrc is null");
		}
		try {
			// A missing rqto also skips rdto and ctop, because all three share one try.
			ad.setRqto(data_obj.getInt("rqto"));
			ad.setRdto(data_obj.getInt("rdto"));
			ad.setCtop(data_obj.getInt("ctop"));
		} catch (JSONException e1) {
			LogUtils.w("rqto or rdto or ctop is null");
		}

		try {
			if (data_obj.has("extend")) {
				JSONObject extendObj = data_obj.getJSONObject("extend");
				if (extendObj != null) {
					if (extendObj.has("wk_app_id"))
						ad.wk_app_id = extendObj.getString("wk_app_id");
					if (extendObj.has("wk_app_secret"))
						ad.wk_app_secret = extendObj
								.getString("wk_app_secret");
					if (extendObj.has("wk_channel_id"))
						ad.wk_channel_id = extendObj.getString("wk_channel_id");
					if (extendObj.has("wk_dwnlsttracker"))
						ad.wk_dwnlsttracker = extendObj
								.getString("wk_dwnlsttracker");
					if (extendObj.has("wk_dwnltracker"))
						ad.wk_dwnltracker = extendObj
								.getString("wk_dwnltracker");
					if (extendObj.has("wk_imptracker"))
						ad.wk_imptracker = extendObj.getString("wk_imptracker");
					if (extendObj.has("wk_intltracker"))
						ad.wk_intltracker = extendObj
								.getString("wk_intltracker");

					// Has its own try, so a malformed act_event_content does not undo the wk_
					// fields already read.
					try {
						if (extendObj.has("act_event_content")) {

							ad.act_event_content = extendObj
									.getJSONObject("act_event_content");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			LogUtils.w("extend is null");
		}

		try {
			String dplk = data_obj.getString("dplk");
			if (!TextUtils.isEmpty(dplk) && dplk.contains("://")) {
				ad.dplk = dplk;
			} else {
				LogUtils.w("dplk is error");
			}
		} catch (Exception e) {
			LogUtils.w("dplk is null");
		}

		try {

			// getJSONObject throws when apk is absent; the catch leaves ad.apk unset.
			JSONObject apkObj = data_obj.getJSONObject("apk");
			if (apkObj != null) {
				Ad.Apk apk = new Ad.Apk();
				if (apkObj.has("url"))
					apk.url = apkObj.getString("url");
				if (apkObj.has("make"))
					apk.make = apkObj.getString("make");
				if (apkObj.has("md5"))
					apk.md5 = apkObj.getString("md5");
				if (apkObj.has("version_name"))
					apk.version_name = apkObj.getString("version_name");
				if (apkObj.has("version_code"))
					apk.version_code = apkObj.getInt("version_code");
				if (apkObj.has("is64"))
					apk.is64 = apkObj.getInt("is64");
				if (apkObj.has("size"))
					apk.size = apkObj.getLong("size");
				ad.apk = apk;
			}

		} catch (Exception e1) {
			LogUtils.e("dplk is null");
		}

		try {
			// Everything up to landing_url shares this try. A missing creative_type, or a missing
			// field of mix or nativ, also skips clkurl and landing_url.
			ad.creative_type = data_obj.getInt("creative_type");
			switch (ad.creative_type) {
			case 2:
				ad.imgurl = data_obj.getString("imgurl");
				break;
			case 3:
				JSONObject mixobj = data_obj.getJSONObject("mix");
				Ad.Mix mix = new Ad.Mix();
				ad.mix = mix;
				mix.title = mixobj.getString("title");
				mix.sub_title = mixobj.getString("sub_title");
				mix.imgurl = mixobj.getString("imgurl");
				mix.acimgurl = mixobj.getString("acimgurl");
				mix.bg_color = mixobj.getString("bg_color");
				mix.text_color = mixobj.getString("text_color");
				break;
			// Native ads read imgurl as an array through add2List. This case falls into default,
			// which only breaks.
			case 5:
				JSONObject nativea = data_obj.getJSONObject("nativ");
				Ad.Native native1 = new Ad.Native();
				ad.nativ = native1;
				native1.type = nativea.getInt("type");
				native1.title = nativea.getString("title");
				native1.sub_title = nativea.getString("sub_title");
				native1.imgurl = add2List(nativea, "imgurl");
				native1.source = nativea.getString("source");
			default:
				break;
			}


			if (data_obj.has("clkurl")) {
				// Only logs whether clkurl is JSON null; the value is read below.
				if(JSONObject.NULL.equals(data_obj.opt("clkurl"))){  //判空
					LogUtils.i("getAdID111 ad.click is null");
				}else {
					LogUtils.i("getAdID111 ad.click is not null");
				}
			}

			// A JSON null becomes a Java null, and any other value becomes a string. A missing
			// clkurl throws and leaves landing_url unread.
			ad.clkurl = JSONObject.NULL.equals(data_obj.get("clkurl")) ? null : data_obj.getString("clkurl");

			if (data_obj.has("landing_url")) {
				ad.landingurl = data_obj.getString("landing_url");
			}
			LogUtils.i("getAdID111 ad.clkurl:"
					+ (ad.clkurl == null ? "null" : "not null"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(data_obj.has("imperrors")){
				// Only the first imperrors entry is kept, and later ones are ignored.
				String[] imperrors = add2List(data_obj, "imperrors");
				if(imperrors != null && imperrors.length > 0){
					ad.imperrors = imperrors[0];
					LogUtils.i("ad.imperrors:"+ad.imperrors);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// These reads are outside any try, so a value of the wrong type throws out of parserAd.
		if (data_obj.has("dl_type"))
			ad.dl_type = data_obj.getInt("dl_type");
		if (data_obj.has("app_name"))
			ad.app_name = data_obj.getString("app_name");
		if (data_obj.has("dl_url"))
			ad.dl_url = data_obj.getString("dl_url");
		if (data_obj.has("soft_src"))
			ad.soft_src = data_obj.getString("soft_src");
		if (data_obj.has("hasreplace"))
			ad.hasreplace = data_obj.getBoolean("hasreplace");


		try {
			// convert is optional; its url and type fill the recommend fields independently of
			// each other.
			if (data_obj.has("convert")) {
				JSONObject obj1 = data_obj.getJSONObject("convert");
				LogUtils.i("parserAd convert:" + obj1.toString());
				if(obj1.has("url")){
					ad.recommend_url = obj1.getString("url");
				}
                if(obj1.has("type")){
					ad.recommend_type = obj1.getInt("type");
				}
			}
		} catch (Exception e) {
			LogUtils.w("convert is null");
		}
		// Slot 0 holds impressions for every ad. Types 1 and 3 add clicks (1) and exposures (7).
		// Types 2 and 4 also add download start, download, install and activation (2–5), and type
		// 4 adds slot 6. Any other type keeps only slot 0. A missing key stores null through
		// add2List.
		ad.trackerGroup.put(0, add2List(data_obj, "imptrackers"));
		switch (ad.interaction_type) {
		case 1:

			ad.trackerGroup.put(1, add2List(data_obj, "clktrackers"));
			ad.trackerGroup.put(7, add2List(data_obj, "exposuretrackers"));
			break;
		case 3:
			ad.trackerGroup.put(1, add2List(data_obj, "clktrackers"));
			ad.trackerGroup.put(7, add2List(data_obj, "exposuretrackers"));
			break;
		case 2:
		case 4:
			ad.trackerGroup.put(1, add2List(data_obj, "clktrackers"));
			// bundle is required for types 2 and 4; if it is missing, the JSONException leaves
			// parserAd.
			ad.bundle = data_obj.getString("bundle");
			ad.trackerGroup.put(2, add2List(data_obj, "dwnlst"));
			ad.trackerGroup.put(3, add2List(data_obj, "dwnltrackers"));
			ad.trackerGroup.put(4, add2List(data_obj, "intltrackers"));
			ad.trackerGroup.put(5, add2List(data_obj, "actvtrackers"));
			if(ad.interaction_type == 4) {
				ad.trackerGroup.put(6, add2List(data_obj, "dplkwkup"));
			}
			ad.trackerGroup.put(7, add2List(data_obj, "exposuretrackers"));
			break;
		}

		return ad;
	}

	public static String recommendPackage(final IRecommendListener listener, List<Map<String, Object>> list, String path) {
        return Config.getReqId();
    }

	public static void reportErrorCach() {
		// Forwards without an init check, unlike the request methods.
		ReportTrackerManager.getInstance().reportErrorCache();
	}

	/**
	 * 将一个json转为string数组
	 *
	 * @param data_obj
	 * @param arrayKey
	 * @return
	 */
	public static String[] add2List(JSONObject data_obj, String arrayKey) {
		// A missing key or non-array value is caught and gives null. An empty array gives a
		// zero-length array. Each element is cast to String.
		try {
			LogUtils.i("add2List arrayKey:" + arrayKey);
			JSONArray dataArray = data_obj.getJSONArray(arrayKey);
			int length = dataArray.length();
			String[] adInfos = new String[length];
			for (int i = 0; i < length; i++) {
				Object opt = dataArray.opt(i);
				adInfos[i] = (String) opt;
				LogUtils.i("add2List dataArray[i]:" + adInfos[i]);
			}
			return adInfos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
