package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.view.View;

import com.zendalia.ssp.base.core.request.ad.listener.IGetDownLoadUrlListener;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

/**
 * An ad that the host app draws itself: the host reports what the user does with it (show,
 * click, download, install, close) and the ad sends the matching trackers.
 */
public interface CommonAd {
    String getAdID();

    void OnAdShow(View adView, int[] location);

    void OnAdClick(int down_x, int down_y, int up_x, int up_y);

    void OnAdClick();

    void OnAdDetailShow(String packname);

    void OnAppStartDownload(String packname);

    void OnAppDownloadComplete(String packname);

    void OnAppInstallComplete(String packagename);

    void OnAppStopDowload(String packagename);

    void OnAdClose(View adView);

    void getDownloadUrl(IGetDownLoadUrlListener listener, int down_x, int down_y, int up_x, int up_y);

    String getOpenWebUrl(int down_x, int down_y, int up_x, int up_y);

    void onJsAdClick(Context jscontext);

    void onDplWkUp();

    void onActvTrack();

    void itemDownClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener);

    void downloadClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener);

    String getReqId();
}
