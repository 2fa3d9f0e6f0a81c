/*
 * Public contract for a splash-screen ad. Callers configure the target intent, timing, countdown,
 * brand image, size, session and extra data, then start the ad with loadAndShowAd. They pass
 * activity lifecycle events through onPause, onResume and onDestroy, and can leave through
 * goToMainActivity. getOrigin exposes the underlying implementation object.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

public interface SplashAd {

    void setIntent(Intent intent);

    void setIsJumpTargetWhenFail(boolean isJumpTargetWhenFail);

    void setAutoCloseTime(long autoCloseTime);

    void setShowAdTime(long showAdTime);

    void showCountDown(boolean isShow);

    void setBrandPormotionImg(int resId);

    View getAdView();

    void setActivityContext(Activity activity_);

    void loadAndShowAd();

    boolean getIsClose();

    void setCountControl(boolean isCountControl);

    void setShowAdTimeOut(long showAdTimeOut);

    String getReqId();

    void setSessionId(String sessionId);

    void setExtend(Map<String, Object> extend);

    void setSplashViewId(int resId);

    void setWidth(int width);

    void setHeight(int height);

    Object getOrigin();

    void setHjAdListener(AdListener hjAdListener);

    void goToMainActivity();

    void onPause();

    void onResume();

    void onDestroy();
}
