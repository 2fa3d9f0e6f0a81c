/*
 * Declares the banner ad operations: setting listeners, scale and size, requesting display,
 * fetching the ad view and the wrapped origin, and acting on a view handed back in to set
 * close-button visibility or to recycle it.
 */
package com.zendalia.ssp.sdk.inf;

import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.sdk.listener.AdListener;

public interface BannerAd {
	/**
	 * 设置广告监听器
	 */
	void setHjAdListener(AdListener adListener);

	/**
	 * 设置广告交互回调Listener
	 */
	void setAdShareClickListener(AdShareClickListener listener);

	/**
	 * 设置广告View的Scale
	 */
	void setViewScale(Double viewScale);

	/**
	 * 获取banner广告View
	 */
	View getAdView();

	/**
	 * 手动回收View，将内存中的数据释放掉，防止内存泄露问题。
	 * 调用该方法时必须同时满足以下两个条件：1、是在当前Activity中；2、当前bannerView已经移除出当前父布局。
	 */
	void recycleBannerView(View view);

	/**
	 * 设置广告关闭按钮是否可见
	 * 
	 * @param visible
	 *            true 可见，false 不可见
	 */
	void setCloseBtnVisible(View view, boolean visible);

	void setWidth(int width);

	void setHeight(int height);

	/**
	 * 获取原始广告信息
	 * 
	 * @return 原始广告信息
	 */
	public Object getOrigin();


	public void requestShowAd();
	public View getBannerAdView();
}
