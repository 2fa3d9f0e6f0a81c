package com.zendalia.ssp.sdk.inf;

import android.view.View;

/**
 * Ad交互监听类
 */
public interface AdCommonInteractionListener {
  
    /**
     * 广告展示时的回调
     */
    void onAdShow();

    /**
     * 广告点击的回调
     */
    void onAdClicked(View view);
    
    /**
     * 广告Creative点击的回调
     */
    void onAdCreativeClick(View view);

    /**
     * 广告关闭的回调
     */
    void onAdDismissed();

}
