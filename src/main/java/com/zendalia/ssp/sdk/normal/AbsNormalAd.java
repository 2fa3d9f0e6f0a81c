/*
 * Base for ordinary ad types that forwards lifecycle events to an AdListener and makes sure only
 * one ad per slot id is requested at a time. loadAndShowAd or loadAd leads to requestAd, which
 * checks a process-wide slot registry, reserves the slot for some ad types, and then defers to the
 * parent request. Errors, detaching the view and removeSelf release the reservation again.
 * getReqAdType chooses the dsp code from the slot config and refreshes that config at most once
 * every ten minutes per slot, tracked in shared preferences.
 */
package com.zendalia.ssp.sdk.normal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.sdk.AbstractAd;
import com.zendalia.ssp.base.core.sdk.AdSlotConfigInfo;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

public abstract class AbsNormalAd extends AbstractAd{
	/**
	 * Maps an instance's hashCode to the slot id it reserved. Because the map is static, every
	 * instance in the process shares it.
	 */
	private static SparseArray<String> sAdIds = new SparseArray<>();
	private AdShareClickListener adShareClickListener;
	AdListener mAdListener;
	AdSlotConfigInfo mAdSlotConfigInfo;
	AdSlotConfigInfo mAdSlotConfigInfoBak = null;
	/**
	 * getReqAdType overwrites this with the dsp code from the slot config, or resets it to this
	 * default when there is no config.
	 */
	public  String mReqType = "NUBIA";
	AbsNormalAd(Context context, String adSlotId, ConstantPool.AdType adType,
			 String title) {
		super(context, "", "", adSlotId, adType, title);
		LogUtils.d("AbsNormalAd: VER_CODE=1");
		if (AdManager.getAdShareClickListener() != null) {
			mAdController.setAdShareClickListener(AdManager.getAdShareClickListener());
		}
	}

	/**
	 * A null listener is ignored, so any listener already set stays in place.
	 */
	public void setHjAdListener(AdListener l) {
		if (l != null) {
			this.mAdListener = l;
		}
	}

	public void setAdShareClickListener(AdShareClickListener l) {
		mAdController.setAdShareClickListener(l);
	}

	@Override
	protected void removeSelf() {
		super.removeSelf();
		removeadSlotId();
	}

	protected void removeAdID() {
		removeadSlotId();
	}
	
	abstract class AbsAdView extends  AbstractAdView{

		protected AbsAdView(Context context) {
			super(context);
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			removeadSlotId();
		}

		@Override
		protected void onClickAd(int source) {
			if (mAdListener != null) {
				mAdListener.onClickAd(source);
			}
		}
	}

	public void loadAndShowAd() {
		// With count control on, the ad shows at most once per calendar day. If the stored
		// "showtime" falls on the same day as now, the ad closes with reason 7 and nothing is
		// requested. A stored value of 0 means it has never been shown.
		if (mIsCountControl) {
			long lastShowtime = Utils.getSp().getLong(
					"showtime", 0);
			LogUtils.i("loadAndShowAd lastShowtime: " + LogUtils.formatDate(lastShowtime)
					+ ",lastShowtime:" + lastShowtime);
			if (lastShowtime != 0) {
				long curTime = System.currentTimeMillis();
				LogUtils.i("loadAndShowAd curTime: " + LogUtils.formatDate(curTime)
						+ ",curTime:" + curTime);
				if (SystemUtils.isSameDayOfMillis(lastShowtime, curTime)) {
					onAdClose(7);
					return;
				}
			}
		}
		mAdInfo.isShowNow = true;
		requestAd(getAdView().getViewSize());

	}

	public void loadAd() {
		// This flag is the only difference between loadAd and loadAndShowAd.
		mAdInfo.isShowNow = false;
		requestAd(getAdView().getViewSize());

	}

	@Override
	protected void onAdViewShow() {
		LogUtils.i("start call onDisplayAd() " + LogUtils.formatDate(System.currentTimeMillis()));
		LogUtils.d("onDisplayAd onAdViewShow: VER_CODE=1");
		if (mAdListener != null) {
			mAdListener.onDisplayAd();
		}
	}

	@Override
	protected void onAdReady() {
		LogUtils.i("onAdReady mAdListener:" + mAdListener);
		if(mAdListener == null){
			return;
		}
		// The listener call is posted through Utils.post rather than made directly on the calling
		// thread.
		Utils.post(new Runnable() {
			@Override
			public void run() {
				mAdListener.onAdReady();
			}
		});

	}

	@Override
	protected void onCloseAd(int places) {
		if (mAdListener != null && places != 4){
			// close reason 4 is not passed on to the listener
			mAdListener.onCloseAd(places);
		}
	}

	public boolean isAdReady() {
		return mAdInfo.isReady;
	}

	@Override
	protected void requestAd(int[] size) {
		// only one active ad per adSlotId, except for lock screen ads
		if (mAdParameter.adType != ConstantPool.AdType.LOCKAD) {
			boolean b = false;
			// Any instance holding this slot id, including this one, blocks the request, and the
			// caller gets no callback. For example, if a second banner requests slot "s1" while
			// the first still holds it, that request returns here silently.
			for (int i = 0; i < sAdIds.size(); i++) {
				if (sAdIds.get(sAdIds.keyAt(i)).equals(mAdParameter.adSlotId)) {
					b = true;
					break;
				}
			}
			if (b) {
				LogUtils.d("一个adSlotId 只支持一个广告位");
				return;
			}
		}
		// reserve the adSlotId for ad types that are not shown several times at once
		if (mAdParameter.adType != ConstantPool.AdType.LOCKAD
				&& mAdParameter.adType != ConstantPool.AdType.NATIVE
				&& mAdParameter.adType != ConstantPool.AdType.SEARCH
				&& !mIsCarousel
				&& mAdParameter.adType != ConstantPool.AdType.REWARDVIDEO) {
			LogUtils.d("put ad slotid");
			// Native, search, reward-video and carousel ads skip the reservation, so several of
			// them can load on one slot. Lock ads also skip the check above.
			sAdIds.put(this.hashCode(), mAdParameter.adSlotId);
		}
		super.requestAd(size);
	}

	@Override
	public void onAdError(final String errorMsg, final int errorCode) {
		// Releasing the slot first means a later request on the same slot is no longer blocked.
		removeadSlotId();
		Utils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				if(mAdListener!=null) {
					mAdListener.onAdError(errorMsg, errorCode);
				}
			}
		});
		super.onAdError(errorMsg, errorCode);
	}

	public void removeadSlotId() {
		try {
			// Removes matching entries no matter which instance reserved them.
			for (int i = 0; i < sAdIds.size(); i++) {
				if (sAdIds.get(sAdIds.keyAt(i)).equals(mAdParameter.adSlotId)) {
					sAdIds.remove(sAdIds.keyAt(i));
					i = 0;
				}
			}
		} catch (Exception e) {

		}

	}
	public String getReqAdType() {
		mAdSlotConfigInfo = RequestAdManager.getInstance().getAdSlotidConfig(
				mAdParameter.adSlotId, true);
		LogUtils.i("+++getReqAdType mAdParameter.adSlotId:" + mAdParameter.adSlotId);
		RequestAdManager.getInstance().getAdReportConfig();
		long curtime = System.currentTimeMillis();
		// Both branches refresh the config. The -1 arguments are only logged.
		if(mAdSlotConfigInfo == null){
			LogUtils.i("+++getReqAdType adslotconfig null:");
			mReqType = "NUBIA";
			getAdConfig(curtime,-1,-1);
		}else{
			mReqType = mAdSlotConfigInfo.dspCode;
			getAdConfig(curtime,-1,-1);
		}
		return mReqType;
	}
    private void getAdConfig(long curtime,long startTime,long endTime){
    	LogUtils.i("SplashAd getAdConfig curTime:"+curtime+",st."+startTime+",et:"+endTime);
    	long lasttime = 0;
    	SharedPreferences sp = Utils.getSp();
    	if(sp == null){
    		return;
    	}
    	// The last refresh time is stored under the slot id as the key. A first call reads 0 and
    	// refreshes. A call 5 minutes later (300000 ms) is skipped, while one 11 minutes later
    	// (660000 > 600000) refreshes.
    	lasttime = sp.getLong(mAdParameter.adSlotId,0);
    	LogUtils.i("SplashAd getAdConfig lastTime:"+lasttime);
    	if(curtime-lasttime > 10*60*1000){
    		SharedPreferences.Editor editor = sp.edit();
			editor.putLong(mAdParameter.adSlotId,curtime);
			// The timestamp is committed before the config request, so it is saved even if that
			// request fails.
			editor.commit();
			RequestAdManager.getInstance().getAdConfig(mAdParameter.adSlotId,"");
    	}
	    
		
		}
}
