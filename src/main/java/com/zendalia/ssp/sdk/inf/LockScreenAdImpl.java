/*
 * Adapts the lock-screen interface onto a normal-package LockScreenAd, wrapping in both
 * directions. The caller's listener is wrapped so that responses from the wrapped ad reach it as
 * this package's response type, and getAd wraps the wrapped ad's response in the same way. The
 * response wrapper keeps the original and reads each field from it on every call instead of
 * copying values. Context, network type, session and extension settings forward straight through.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;

import java.util.Map;

/**
 * 锁屏广告加载
 * 
 */
public class LockScreenAdImpl implements LockScreenAd {

	private com.zendalia.ssp.sdk.normal.LockScreenAd mLockScreenAd;

	/**
	 * The wrapped ad is built with null as its first argument, and setContext is the only shown
	 * way to supply a context later. The log line records this instance and its class loader.
	 */
	public LockScreenAdImpl(String adBlockId) {
		Log.i("AdModule", "NativeAdImpl " + this + " @ " + this.getClass().getClassLoader());
		mLockScreenAd = new com.zendalia.ssp.sdk.normal.LockScreenAd(null, adBlockId);
	}

	public void requestAd(LockScreenAdListener listener) {
		mLockScreenAd.requestAd(new LockScreenAdListenerWrapper(listener));
	}

	public void handleClick(View view) {
		mLockScreenAd.handleClick(view);
	}

	public void subClick(View view) {
		mLockScreenAd.subClick(view);
	}

	public void adShow() {
		mLockScreenAd.adShow();
	}

	/**
	 * Returns null when the wrapped ad has no response, and otherwise a new wrapper on each call,
	 * so two calls give distinct objects over the same response.
	 */
	public LockScreenResponse getAd() {
		com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse response = mLockScreenAd.getAd();
		if (response != null) {
			return new LockScreenResponseWrapper(response);
		}
		return null;
	}

	public void free() {

	}

	@Override
	public void setNetType(int adsnettype) {
		LogUtils.i("setNetType:" + adsnettype);
		mLockScreenAd.setNetType(adsnettype);
	}

	@Override
	public void setContext(Context context) {
		mLockScreenAd.setContext(context);
	}

	@Override
	public void setSessionId(String sessionID) {
		mLockScreenAd.setSessionId(sessionID);
	}

	@Override
	public void setExtend(Map<String, Object> extend) {
		mLockScreenAd.setExtend(extend);
	}

	@Override
	public Object getOrigin() {
		return null;
	}

	/**
	 * Bridges the normal-package listener type to this package's LockScreenAdListener by
	 * converting the response before relaying it.
	 */
	static class LockScreenAdListenerWrapper implements com.zendalia.ssp.sdk.listener.LockScreenAdListener {
		private LockScreenAdListener mLockScreenAdListener;

		LockScreenAdListenerWrapper(LockScreenAdListener listener) {
			mLockScreenAdListener = listener;
		}

		@Override
		public void onAdReach(com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse response, Bitmap bitmap,
				boolean playflag) {
			// The wrapper is created before the null check, so it exists even when no listener is
			// set. The bitmap and play flag pass through untouched.
			LockScreenAd.LockScreenResponse wrapper = new LockScreenResponseWrapper(response);
			if (mLockScreenAdListener != null) {
				mLockScreenAdListener.onAdReach(wrapper, bitmap, playflag);
			}
		}
	}

	private static class LockScreenResponseWrapper implements LockScreenAd.LockScreenResponse {
		/**
		 * Never reassigned, and every getter reads from it live.
		 */
		private com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse mLockScreenResponse;

		private LockScreenResponseWrapper(com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse response) {
			mLockScreenResponse = response;
		}

		@Override
		public String getTitle() {
			return mLockScreenResponse.getTitle();
		}

		@Override
		public String getSubTitle() {
			return mLockScreenResponse.getSubTitle();
		}

		@Override
		public String getSource() {
			return mLockScreenResponse.getSource();
		}

		@Override
		public String getRequestId() {
			return mLockScreenResponse.getRequestId();
		}

		@Override
		public String getImgUrl() {
			return mLockScreenResponse.getImgUrl();
		}

		@Override
		public String getImgPath() {
			return mLockScreenResponse.getImgPath();
		}

		@Override
		public int getType() {
			return mLockScreenResponse.getType();
		}

		@Override
		public int getW() {
			return mLockScreenResponse.getW();
		}

		@Override
		public int getH() {
			return mLockScreenResponse.getH();
		}

		@Override
		public int getInteractionType() {
			return mLockScreenResponse.getInteractionType();
		}

		@Override
		public String getClickUrl() {
			return mLockScreenResponse.getClickUrl();
		}
	}
}
