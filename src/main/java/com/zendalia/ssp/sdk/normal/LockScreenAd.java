/*
 * Fetches, caches and checks one lock-screen ad, then hands it to a LockScreenAdListener along
 * with its loaded image. requestAd either serves the ad cached in RequestAdManager or starts a
 * network request. Both paths end in onNativeAdReach, where parseData picks the first ad that has
 * mix content, stores it back in the shared RequestAdManager cache and wraps it in a
 * LockScreenResponse. getAd later rebuilds that response from the cache and returns it only when
 * the image file exists on disk and the ad has not expired. The network type is shared through
 * RequestAdManager.mNetType, and setNetType should be called first because a type of 0 stops
 * requestAd's network path and most of adShow.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.view.imageloader.LockScrImgLoader;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.LockScreenAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：锁屏广告
 */


public final class LockScreenAd extends AbsNormalAd {
	private String mAdSlotId;
	/**
	 * Last wrapped response. getAd rebuilds it lazily while it is null, and clearCache resets it.
	 */
	LockScreenResponse mParseData;
	/**
	 * Set on the first requestAd call, so the cache shortcut runs only once per instance.
	 */
	private boolean mIsInit = false;
	/**
	 * Passed to the network request through getScreenSize and starts as null.
	 */
	private int[] mScreenSize = null;
	private LockScreenAdListener mLockScreenAdListener;
	/**
	 * Filled by setContext, or by checkNet from Utils.getContext while it is still null.
	 */
	private Context mAppcontext;

	/**
	 * Activity作为参数的构造函数
	 * @param activity
	 * @param adSlotId
	 */
	public LockScreenAd(Activity activity, String adSlotId) {
		super(activity, adSlotId, ConstantPool.AdType.LOCKAD, "");
		mAdSlotId = adSlotId;
	}

	@Override
	protected AbsNormalAd.AbsAdView createAdView(Context ctx) {
		// Returns null because display is left to the listener, which receives the
		// LockScreenResponse and the bitmap.
		return null;
	}

	@Override
	protected String getDefaultImg() {
		return null;
	}

	/**
	 * 收到广告结果的回调，需要监听结果判断是否有广告，进行相应的操作。
	 */
	@Override
	public void onNativeAdReach(List<Ad> ads) {
		
		LogUtils.i("---request Lockscreen Ad getClassLoader:");
		// parseData also stores the chosen ad in RequestAdManager, so later getAd and adShow calls
		// see it.
		mParseData = parseData(ads);
		// Null when no ad in the list has mix content; the listener is not called in that case.
		if(mParseData == null) {
			LogUtils.i("---request Lockscreen Ad mParseData is null");
			return;
		}
		
		// loadImage may return null, and the listener is then still called with a null bitmap.
		Bitmap bitmap = mParseData.loadImage();

		if(null != mLockScreenAdListener && mParseData != null){
			mLockScreenAdListener.onAdReach(mParseData, bitmap, true);
		}
	}
	
	/**
	 * 获取屏幕分辨率
	 * @return
	 */
	private int[] getScreenSize() {
		
		if(null == mScreenSize || mScreenSize.length<=0) {
				
		}
		
		return mScreenSize;
	}
	
	@Override
	protected void reqAdSuccess() {
		
	}
	
	@Override
	public void onAdError(String errorMsg, int id) { 
		super.onAdError(errorMsg,id);
	}

	@Override
	protected void onAdClose(int closeType) {
		
	}
	
	/**
	 * 检查网络状态
	 * @return
	 */
	private boolean checkNet() {
		
		// Read from the shared singleton that setNetType writes, so every instance sees the same
		// value.
		int netType = RequestAdManager.getInstance().mNetType;
		LogUtils.i("---request checkNet netType:" + netType);
		// Zero blocks the call and any other value lets it through.
		if(netType == 0) {//只在Wi-Fi环境下请求
			return false;
		}
		
		// Only filled when setContext has not already supplied a context.
		if (mAppcontext == null) {
			if(Utils.getContext() != null) {
				mAppcontext = Utils.getContext();
			}
		}
		
		return true;
	}
	
	/**
	 * 锁屏广告请求Ad
	 */
	public void requestAd(LockScreenAdListener listener) {
		LogUtils.i("---request Lockscreen Ad getClassLoader:" + getClass().getClassLoader());
		// Replaced on every call, so onNativeAdReach reports to the most recent listener.
		mLockScreenAdListener = listener;
		
		LogUtils.i("---request Lockscreen Ad mIsInit:" + mIsInit);
		if (!mIsInit) {//第一次初始化直接显示缓存
			mIsInit = true;
			
			mAd = RequestAdManager.getInstance().getAd();
			
			// An end_time of 0 means no absolute expiry: the ad is valid only on the calendar day
			// of req_time. For example, an ad requested at 23:00 yesterday falls through to the
			// network check.
			if(null != mAd && mAd.end_time == 0) {
				if(SystemUtils.isSameDayOfMillis(System.currentTimeMillis(),mAd.req_time)) {
					// Resetting requestTime restarts the request interval, so a second call soon
					// afterwards takes the cache branch below instead of the network.
					RequestAdManager.getInstance().requestTime = System.currentTimeMillis();
					
					LogUtils.i("---mIsInit request Lockscreen Ad cache mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
					List<Ad> ads = new ArrayList<Ad>();
					ads.add(mAd);
					onNativeAdReach(ads);
					return;
				}
			}else if(null != mAd && mAd.end_time > System.currentTimeMillis()) {
				RequestAdManager.getInstance().requestTime = System.currentTimeMillis();
				
				LogUtils.i("---mIsInit request Lockscreen Ad cache mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
				List<Ad> ads = new ArrayList<Ad>();
				ads.add(mAd);
				onNativeAdReach(ads);
				return;
			}
		}
		
		if(!checkNet()) {//只在Wi-Fi环境下请求
			LogUtils.i("---requestAd checkNet only wifi:");
			return;
		}
		
		// Interval in milliseconds, compared with the time elapsed since requestTime; the default
		// of 0 means every call requests. With 60000 and the last request 30 s ago, the else
		// branch runs.
		int time = Utils.getSp().getInt("sp_request_interval", 0);
		LogUtils.i("---request Lockscreen Ad time:" + time + ",requestTime:" + RequestAdManager.getInstance().requestTime);
		if(System.currentTimeMillis() - RequestAdManager.getInstance().requestTime >= time) {
			LogUtils.i("---request Lockscreen Ad net by time");
			requestAd(this.getScreenSize());
		}else {	
			mAd = RequestAdManager.getInstance().getAd();
			
			LogUtils.i("---request Lockscreen Ad:" + mAd);
			
			// Within the interval with an unexpired cached ad, nothing happens and the listener is
			// not called.
			if(null != mAd && mAd.end_time > System.currentTimeMillis()) {
				LogUtils.i("---request Lockscreen Ad cache mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
			}else if(null != mAd && mAd.end_time <= System.currentTimeMillis()){
				LogUtils.i("---request Lockscreen Ad net by ad out time mAd.end_time:" + mAd.end_time + ",curtime:" + System.currentTimeMillis());
				requestAd(this.getScreenSize());
			}
		}
		
	}

	public void handleClick(View adView) {
		// Does nothing when no ad is held. Otherwise it clears isSubmitClkTrk before passing the
		// ad to the controller.
		if(null != mAd) {
			LogUtils.i("---handleClick");
			mAd.isSubmitClkTrk = false;
			mAdController.clickAd(mAd);
		}
	}
	
	public void subClick(View adView) {
		
	}
	
	/**
	 * 设置Context
	 * @param context
	 */
	public void setContext(Context context){
		if(null != context) {
			// Keeps the application context rather than the caller's, so an Activity is not held.
			mAppcontext = context.getApplicationContext();
		}
	}
	
	/**
	 * 设置网络类型
	 * @param type
	 */
	public void setNetType(int type) {
		LogUtils.i("--- Lockscreen setNetType:" + type);
		RequestAdManager.getInstance().mNetType = type;
	}
	
	/**
	 * 锁屏广告曝光
	 */
	public void adShow() {
		
		LogUtils.i("---adShow Lockscreen Ad getClassLoader:" + getClass().getClassLoader());
		// Falls back to the shared cached ad when this instance has not received one.
		if(mAd == null) {
			mAd = RequestAdManager.getInstance().getAd();
		}
		
		if(null == mAd){
			LogUtils.i("---adShow request Lockscreen Ad net");
			return;
		}
		
		// Each exposure gets a fresh request id, and isSubDisTrk is cleared before the tracker is
		// reported with type 0.
		String id = SystemUtils.getReqId();
		mAd.reqid = id;
		mAd.isSubDisTrk = false;
		mAdController.reportTracker(mAd, 0);
		
		LogUtils.i("---adShow mAd.mCheckTime:" + RequestAdManager.getInstance().mCheckTime + ",curtime:" + System.currentTimeMillis() + ",mAd.cache_time:" + mAd.cache_time);
		// The tracker above is reported before this check, so it runs whatever the network type.
		if(!checkNet()) {//只在Wi-Fi环境下提交曝光
			LogUtils.i("---adShow checkNet only wifi:");
			return;
		}
		
		if(System.currentTimeMillis() - RequestAdManager.getInstance().mCheckTime > mAd.cache_time) {
			if(mAd.is_cache != 1) {//不可缓存(离线)
				
			}else {
				try {
					JSONObject reqParam = new JSONObject();
					reqParam.put("request_id", Utils.getSp().getString("sp_request_id", ""));
					reqParam.put("app_id", Config.mAppId);
					reqParam.put("adslot_id", mAdSlotId);
					reqParam.put("imp_id", "1");
					reqParam.put("campaign_id", mAd.campaign_id);
					LogUtils.i("---adShow reqParam:" + reqParam.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	
	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Clears this instance's references and the shared RequestAdManager copy, including the
		// stored ad.
		mParseData = null;
		mAd = null;
		RequestAdManager.getInstance().setAd(null);
		RequestAdManager.getInstance().deleteAd();
	}


	/**
	 * 获取锁屏广告相关信息，如图片
	 * @return
	 */
	public LockScreenResponse getAd() {
		LogUtils.i("---getAd");
		// Rebuilt only while null. A response already set by onNativeAdReach is reused without the
		// file check.
		if (mParseData == null) {
			if(null != mAd) {
				LogUtils.i("---getAd mAd not null");
				mParseData = new LockScreenResponse(mAd);
			}else {
				LogUtils.i("---getAd mAd is null");
				mAd = RequestAdManager.getInstance().getAd();
				if(null != mAd) {
					LogUtils.i("---getAd mAd cache not null");
					mParseData = new LockScreenResponse(mAd);
				}
			}
			
			if(mParseData != null) {
				// Image directory plus the MD5 of the image URL plus ".0", the same path loadImage
				// records after a successful fetch.
				String path = FileUtils.getImgPath()
						+ KeyUtil.getMD5(mParseData.getImgUrl()) + ".0";
				if(TextUtils.isEmpty(path)) {
					LogUtils.i("---getAd mAd path is null");
					return null;
				}else {
					File file = new File(path);
					// A missing file returns null but leaves mParseData set, so the next call
					// skips this file check.
					if(file.exists()) {
						mParseData.setImgPath(path);
					}else {
						LogUtils.i("---getAd mAd file is not exists");
						return null;
					}
				}
			}
		}
		
		// Same expiry rule as requestAd: end_time 0 passes only on req_time's day, otherwise
		// end_time must lie in the future. Null ad info also yields null.
		if(null != mParseData) {
			if(null != mParseData.getmAdInfo() && mParseData.getmAdInfo().end_time == 0) {
				if(SystemUtils.isSameDayOfMillis(System.currentTimeMillis(), mParseData.getmAdInfo().req_time)) {
					
				}else {
					LogUtils.i("---ad is end time not same day");
					return null;
				}
			}else if(null != mParseData.getmAdInfo() && mParseData.getmAdInfo().end_time > System.currentTimeMillis()) {
				
			}else {
				LogUtils.i("---ad is end time ");
				return null;
			}
		}
		
		return mParseData;
	}
	
	/**
	 * 解析返回数据
	 * @param list
	 * @return
	 */
	private LockScreenResponse parseData(List<Ad> list) {
		LockScreenResponse response = null;
			
		// The first non-null ad with mix content wins and later ones are ignored; an empty list
		// returns null.
		for(Ad inner : list) {
			if(null != inner && inner.mix != null) {
				mAd = inner;
				RequestAdManager.getInstance().setAd(mAd);
				response = new LockScreenResponse(mAd);
				break;
			}
		}
		return response;
	}
	
	/**
	 * 提供有关锁屏广告基本信息的基础类
	 */
	public class LockScreenResponse {

		private Ad mAdInfo;
		/**
		 * Starts empty and is set by loadImage or getAd once the image file path is known.
		 */
		private String imgPath = "";

		LockScreenResponse(Ad ad) {
			mAdInfo = ad;
		}

		public Ad getmAdInfo() {
			return mAdInfo;
		}

		/**
		 * 获取有关广告标题
		 * @return 标题
		 */
		public String getTitle() {
			return mAdInfo != null && mAdInfo.mix != null? mAdInfo.mix.title: "";
		}
		
		/**
		 * 获取副标题
		 * @return 副标题
		 */
		public String getSubTitle() {
			return mAdInfo != null && mAdInfo.mix != null? mAdInfo.mix.sub_title: "";
		}
		
		/**
		 * 点击跳转地址
		 * @return 跳转地址
		 */
		public String getClickUrl() {
			if (mAdInfo != null) {
				if(!TextUtils.isEmpty(mAdInfo.clkurl)){
					return mAdInfo.clkurl;
				}else if(mAdInfo.interaction_type == 2) {
					String packageName = mAdInfo.bundle;
					LogUtils.i("getClickUrl  start toAppStore start ad.dl_type:" + mAdInfo.dl_type);
					return "market://details?id=" + ((mAdInfo.dl_type == 2)?packageName + "&startDownload=true":packageName + "&startDownload=false");
				}else {
					return mAdInfo.clkurl;
				}
			} 

			return "";
		}

		/**
		 * 获取广告点击交互类型：如浏览器跳转、下载等
		 * @return
		 */
		public int getInteractionType() {
			return (mAdInfo != null)? mAdInfo.interaction_type : 0; 
		}

		/**
		 * 获取广告来源：推广、广告
		 * @return
		 */
		public String getSource() {
			if(mAdInfo.ad_identify == 2) {
				return "广告";
			}else if(mAdInfo.ad_identify == 3) {
				return "推广";
			}else {
				return "";
			}
		}

		/**
		 * 获取广告类型
		 * @return 类型
		 */
		public int getType() {
			// Returns ad_type only when the ad has mix content, otherwise 0.
			return mAdInfo != null && mAdInfo.mix != null? mAdInfo.ad_type: 0;
		}

		/**
		 * 广告图片宽度
		 */
		public int getW() {
			return mAdInfo != null? mAdInfo.w : 0;
		}

		/**
		 * 广告图片高度
		 * @return 
		 */
		public int getH() {
			return mAdInfo != null? mAdInfo.h : 0;
		}
		
		/**
		 * 获取requestid
		 */
		public String getRequestId(){
			// Read from shared preferences rather than from the wrapped ad, so it reflects the
			// latest stored request id.
			return Utils.getSp().getString("sp_request_id", "");
		}
		
		/**
		 * 获取广告图片地址
		 * 
		 * @return
		 */
		public String getImgUrl() {
			return mAdInfo.mix.imgurl != null ? mAdInfo.mix.imgurl : "";
		}

		public String getImgPath() {
			return imgPath;
		}

		public void setImgPath(String imgPath) {
			this.imgPath = imgPath;
		}

		/**
		 * 加载广告图片
		 * @return
		 */
		public Bitmap loadImage() {
			if (mAdInfo != null && mAdInfo.mix != null && !TextUtils.isEmpty(mAdInfo.mix.imgurl)) {
				Bitmap imgBitmap;
				imgBitmap=LockScrImgLoader.getBitmap(mAdInfo.mix.imgurl);
				// imgPath is recorded only when a bitmap came back, using the same MD5-named path
				// that getAd checks.
				if (imgBitmap!=null) {
					imgPath = FileUtils.getImgPath()
							+ KeyUtil.getMD5(mAdInfo.mix.imgurl) + ".0";
				}

				return imgBitmap;
			} else {
				return null;
			}
		}
	}

	/**
	 * 回调数据接口,可用户自己转换数据
	 */
	public interface BindDataProxy<T, D> {
		T BindData(D r);
	}
}
