/*
 * Adapts the splash ad engine in the normal package to the public SplashAd interface. Each
 * interface method forwards its arguments or return value to the single engine built in the
 * constructor, with no checks or conversion. Behaviour, defaults and any required order of
 * settings are therefore those of the engine. The listener passed to setHjAdListener is handed
 * over unwrapped.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

public class SplashAdImpl implements SplashAd {
    /**
     * The engine that every method delegates to; it is never reassigned after construction.
     */
    private com.zendalia.ssp.sdk.normal.SplashAd mSplashAd;

    public SplashAdImpl(String postionId) {
        // Passes null for both the activity and the target class, giving only the position id.
        // setActivityContext is the shown way to supply an activity later.
        mSplashAd = new com.zendalia.ssp.sdk.normal.SplashAd(null, null, postionId);
    }

    public SplashAdImpl(Activity activity, Class<?> cls, String postionId) {
        // Passes the activity, the class given as cls and the position id to the engine unchanged.
        mSplashAd = new com.zendalia.ssp.sdk.normal.SplashAd(activity, cls, postionId);
    }

    @Override
    public void setIntent(Intent intent) {
        mSplashAd.setIntent(intent);
    }

    @Override
    public void setIsJumpTargetWhenFail(boolean isJumpTargetWhenFail) {
        mSplashAd.setIsJumpTargetWhenFail(isJumpTargetWhenFail);
    }

    @Override
    public void setAutoCloseTime(long autoCloseTime) {
        mSplashAd.setAutoCloseTime(autoCloseTime);
    }

    @Override
    public void setShowAdTime(long showAdTime) {
        mSplashAd.setShowAdTime(showAdTime);
    }

    @Override
    public void showCountDown(boolean isShow) {
        mSplashAd.showCountDown(isShow);
    }

    @Override
    public void setBrandPormotionImg(int resId) {
        mSplashAd.setBrandPormotionImg(resId);
    }

    @Override
    public View getAdView() {
        return mSplashAd.getAdView();
    }

    @Override
    public void setActivityContext(Activity activity_) {
        mSplashAd.setActivityContext(activity_);
    }

    @Override
    public void loadAndShowAd() {
        mSplashAd.loadAndShowAd();
    }

    @Override
    public boolean getIsClose() {
        return mSplashAd.getIsClose();
    }

    @Override
    public void setCountControl(boolean isCountControl) {
        mSplashAd.setCountControl(isCountControl);
    }

    @Override
    public void setShowAdTimeOut(long showAdTimeOut) {
        mSplashAd.setShowAdTimeOut(showAdTimeOut);
    }

    @Override
    public String getReqId() {
        return mSplashAd.getReqId();
    }

    @Override
    public void setSessionId(String sessionId) {
        mSplashAd.setSessionId(sessionId);
    }

    @Override
    public void setExtend(Map<String, Object> extend) {
        mSplashAd.setExtend(extend);
    }

    @Override
    public void setSplashViewId(int resId) {
        mSplashAd.setSplashViewId(resId);
    }

    @Override
    public void setWidth(int width) {
        mSplashAd.setWidth(width);
    }

    @Override
    public void setHeight(int height) {
        mSplashAd.setHeight(height);
    }

    @Override
    public Object getOrigin() {
        // Returns the engine itself rather than this adapter.
        return mSplashAd;
    }

    @Override
    public void setHjAdListener(AdListener hjAdListener) {
        mSplashAd.setHjAdListener(hjAdListener);
    }

    @Override
    public void goToMainActivity() {
        mSplashAd.goToMainActivity();
    }

    @Override
    public void onPause() {
        // Lifecycle calls are forwarded one to one to the engine, with nothing added here.
        mSplashAd.onPause();
    }

    @Override
    public void onResume() {
        mSplashAd.onResume();
    }

    @Override
    public void onDestroy() {
        mSplashAd.onDestroy();
    }
}
