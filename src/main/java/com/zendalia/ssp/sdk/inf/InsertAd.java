/*
 * Declares an interstitial ad that can be loaded, checked for readiness, shown, cleared or
 * requested through a listener, and that accepts a session id, an extension map and a dialog
 * style.
 */
package com.zendalia.ssp.sdk.inf;

import android.view.View;

import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

public interface InsertAd {
	/**
	 * 显示插屏广告
	 */
	void showAd();

    /**
     * Takes its listener per call, separately from the listener given to setHjAdListener.
     */
    void requestAd(AdListener adListener);
    /**
     * 加载插屏广告数据
     */
    void loadAd();


    boolean isAdReady();

	/**
	 * 只是清理页面上显示的插屏广告view
	 */
	void clearAd();

	
	/**
	 * 获取插屏广告View
	 */
	View getAdView();

	/**
	 * 获取原始广告信息
	 * 
	 * @return 原始广告信息
	 */
	public Object getOrigin();
	
	 /**
     * 设置广告监听器
     */
    void setHjAdListener(AdListener adListener);
    
    /**
     * 设置用户标识
     */
    public void setSessionId(String sid);


    /**
     * 设置扩展字段
     */
    public void setExtend(Map<String, Object> adExtend);

    public void setDialogStyleId(int styleId);
}
