/*
 * Adapts the interstitial interface onto a normal-package InsertAd built in the constructor. Most
 * calls forward to it, and some log first. requestAd is the exception: it gives the wrapped ad its
 * own listener, which relays each callback to the caller's listener when there is one. On
 * readiness that listener shows the ad before reporting onAdReady, so a caller of requestAd need
 * not call showAd.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

public class InsertAdImpl implements InsertAd{
    private com.zendalia.ssp.sdk.normal.InsertAd mInsertAd;

    public InsertAdImpl(Activity activity, String adBlockId) {
        mInsertAd = new com.zendalia.ssp.sdk.normal.InsertAd(activity, adBlockId);
    }

    /**
     * The style id reaches the wrapped ad at construction, and setDialogStyleId forwards any later
     * value.
     */
    public InsertAdImpl(Activity activity, String adBlockId, int styleId) {
        mInsertAd = new com.zendalia.ssp.sdk.normal.InsertAd(activity, adBlockId, styleId);

    }

    @Override
    public void showAd() {
        LogUtils.d("InsertAdImpl.showAd");
        mInsertAd.showAd();
    }

    @Override
    public void clearAd() {
        LogUtils.d("InsertAdImpl.clearAd");
        mInsertAd.clearAd();
    }

    @Override
    public View getAdView() {
    	LogUtils.d("InsertAdImpl.getAdView");
    	return mInsertAd.getAdView();
    }

    @Override
    public Object getOrigin() {
        // Returns the wrapped ad, not this adapter.
        return mInsertAd;
    }

    @Override
    public boolean isAdReady() {
        return mInsertAd.isAdReady();
    }

    @Override
    public void setHjAdListener(AdListener adListener) {
        mInsertAd.setHjAdListener(adListener);
    }

    @Override
    public void loadAd() {
        mInsertAd.loadAd();
    }


    @Override
    public void requestAd(AdListener listener) {
        // Each call creates a new anonymous listener that captures the caller's listener. That
        // listener may be null, so every callback checks before relaying.
        mInsertAd.requestAd(new AdListener() {
            
            @Override
            public void onDisplayAd() {
			       if(listener != null) {
			    	   listener.onDisplayAd();
			       }
            }
            
            @Override
            public void onClickAd(int clickType) {
			      if(listener != null) {
			    	  listener.onClickAd(clickType);
			      }
            }
            
            @Override
            public void onCloseAd(int closeType) {
			      if(listener != null) {
			    	  listener.onCloseAd(closeType);
			      }
            }
            
            @Override
            public void onAdReady() {
               // 数据就绪后直接展示
               mInsertAd.showAd();
               if(listener != null) {
		    	   listener.onAdReady();
		      }
            }
            
            @Override
            public void onAdError(String message, int errorCode) {
			      if(listener != null) {
			    	  listener.onAdError(message, errorCode);
			      }
            }
        });
    }


    @Override
    public void setSessionId(String sid) {
        mInsertAd.setSessionId(sid);
    }

    @Override
    public void setExtend(Map<String, Object> adExtend) {
        mInsertAd.setExtend(adExtend);
    }


    @Override
    public void setDialogStyleId(int styleId) {
        mInsertAd.setDialogStyleId(styleId);
    }


}
