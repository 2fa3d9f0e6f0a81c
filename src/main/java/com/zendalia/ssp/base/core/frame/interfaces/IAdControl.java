/*
 * Declares what an ad controller offers: setters for tracker, click and share listeners, then
 * requesting an ad, acting on its clicks, download clicks, closes and tracker reports, checking
 * whether a view is covered, loading images and making the inner view.
 */
package com.zendalia.ssp.base.core.frame.interfaces;

import android.content.Context;
import android.view.View;

import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;

/** What an ad asks of its controller: the request, clicks, closes, trackers and drawing. */
public interface IAdControl {

    void setTrackerTaskListener(TrackerTaskListener listener);

    void setClickAdListener(ClickAdStateChangListener clickListener);

    void setAdShareClickListener(AdShareClickListener adShareClickListener);

    void requestAd(AdParameter adParameter, ErrorInfo errorInfo, AdStateChangListener listener);

    void clickAd(Ad ad);

    /**
     * Like clickAd(Ad), but also takes a DownloadStateListener for the progress and outcome of an
     * app download.
     */
    void clickAd(Ad ad, DownloadStateListener listener);

    void clickAdDownload(Ad ad);

    void clickAdClos(Ad ad, int clsPostion, String clsText);

    void reportTracker(Ad ad, int type);

    /**
     * Takes the ad view and a float shieldRatio, and answers with a boolean whether the view
     * counts as covered.
     */
    boolean isViewCovered(View adView, float shieldRatio);

    void loadImage(View imageView, String url);

    IAdInnerView getAdInnerView(Context context, int width, int height);
}
