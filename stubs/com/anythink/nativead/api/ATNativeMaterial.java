package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.anythink.core.api.IATAdvertiserInfoOperate;

import java.util.List;
import java.util.Map;

import standin.StandInAd;

/**
 * Stand-in for TopOn (AnyThink) SDK: what a native ad shows. The stand-in's ad has a title, a text and a placeholder image
 * (its media view); everything else it lacks (null, 0).
 */
public class ATNativeMaterial {

    private final Context mContext;
    private final StandInAd mAd;
    private View mMediaView;

    ATNativeMaterial(Context context, StandInAd ad) {
        mContext = context;
        mAd = ad;
    }

    public String getTitle() {
        return mAd.title;
    }

    public String getDescriptionText() {
        return mAd.text;
    }

    /** The placeholder image; the arguments (the container) are not needed. */
    public View getAdMediaView(Object... args) {
        // The media view is built once and cached, so every call hands back the same View.
        if (mMediaView == null) {
            mMediaView = mAd.newImageView(mContext);
        }
        return mMediaView;
    }

    public int getMainImageWidth() {
        return StandInAd.IMAGE_WIDTH;
    }

    public int getMainImageHeight() {
        return StandInAd.IMAGE_HEIGHT;
    }

    /** "2": an image ad. */
    public String getAdType() {
        return "2";
    }

    /** 1: a feed ad. */
    public int getNativeType() {
        return 1;
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getCallToActionText() {
        return null;
    }

    public View getAppDownloadButton() {
        return null;
    }

    public List<String> getImageUrlList() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public View getAdLogoView() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public String getAdFrom() {
        return null;
    }

    public IATAdvertiserInfoOperate getAdvertiserInfoOperate() {
        return null;
    }

    public String getDomain() {
        return null;
    }

    public String getWarning() {
        return null;
    }

    public double getVideoDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public String getVideoUrl() {
        return null;
    }

    public double getAppPrice() {
        return 0;
    }

    public int getAppCommentNum() {
        return 0;
    }

    public Double getStarRating() {
        return null;
    }

    public Map<String, Object> getNetworkInfoMap() {
        return null;
    }

    public Object getAdAppInfo() {
        return null;
    }

    public int getNativeAdInteractionType() {
        return 0;
    }

    public String getAdvertiserName() {
        return null;
    }

    public Object getNativeCustomVideo() {
        return null;
    }

    public int getNativeExpressWidth() {
        return 0;
    }

    public int getNativeExpressHeight() {
        return 0;
    }
}
