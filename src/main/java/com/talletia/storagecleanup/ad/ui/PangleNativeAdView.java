/*
 * Native ad card that inflates its own layout and fills it from an ad response. Every constructor
 * inflates the layout into the view itself and looks up the child views. updateUi then sets the
 * title, the logo, the image, the button and the media view. It also applies the media aspect
 * ratio and registers the clickable views and the dismiss listener. When the view comes from XML,
 * onFinishInflate repeats the lookup and replays any ad data already stored.
 */
package com.talletia.storagecleanup.ad.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.zendalia.ssp.sdk.inf.AdCommonInteractionListener;
import com.zendalia.ssp.sdk.inf.NativeAd;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PangleNativeAdView extends ConstraintLayout {

    private static final String TAG = "PangleNativeAdView";
    private FrameLayout adVideoContainer;
    private ImageView adImage;
    private TextView adButton;
    private TextView adTitle;
    private FrameLayout adLogoContainer;
    private ImageView dislikeBtn;
    /**
     * The last accepted response, kept so onFinishInflate can replay it.
     */
    private NativeAd.NativeResponse mAdData;
    /**
     * Set by initView; updateUi stores data but draws nothing while this is false.
     */
    private boolean onFinishInflated = false;

    public PangleNativeAdView(Context context) {
        super(context);
        inflate(context, R.layout.pangle_native_ad_view, this);
        initView();
    }

    public PangleNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pangle_native_ad_view, this);
        initView();
    }

    public PangleNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.pangle_native_ad_view, this);
        initView();
    }

    public PangleNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.pangle_native_ad_view, this);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate");
        initView();
        // Replays data given before inflation finished; with no stored data, updateUi returns at
        // once.
        updateUi(mAdData);
    }

    private void initView() {
        dislikeBtn = findViewById(R.id.ad_dislike);
        adVideoContainer = findViewById(R.id.ad_media_container);
        adImage = findViewById(R.id.ad_logo);
        adLogoContainer = findViewById(R.id.ad_privacy_container);
        adTitle = findViewById(R.id.ad_title);
        adButton = findViewById(R.id.creative_btn);
        onFinishInflated = true;
        // Horizontal padding comes from a dimension resource and vertical padding is fixed at 5dp,
        // converted to pixels.
        int padding = getResources().getDimensionPixelSize(com.talletia.extres.R.dimen.mfvc_medium_padding);
        int pd5 = Utils.dip2px(getContext(), 5.0f);
        setPadding(padding, pd5, padding, pd5);
    }

    public void updateUi(NativeAd.NativeResponse adData) {
        Log.d(TAG, "updateUi:adData:" + adData + " onFinishInflated:" + onFinishInflated);
        // Null data, or any image mode other than 8, leaves the view and the stored data
        // unchanged.
        if (adData == null || adData.getImgMode() != 8) {
            return;
        }
        mAdData = adData;
        if (!onFinishInflated) {
            return;
        }

        String title = mAdData.getTitle();
        Log.d(TAG, "title:" + title);
        if (!TextUtils.isEmpty(title)) {
            adTitle.setText(title);
            adTitle.setVisibility(View.VISIBLE);
        } else {
            adTitle.setVisibility(View.GONE);
        }

        Log.d(TAG, "desc:" + mAdData.getDesc());

        // Both containers are cleared before being filled, so calling updateUi again swaps in new
        // views instead of stacking them.
        adLogoContainer.removeAllViews();
        View adLogoView = adData.getAdLogoView();
        Log.d(TAG, "getAdLogoView:" + adLogoView);
        if (adLogoView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The logo view is centred in its container at its own wrap-content size.
            params.gravity = Gravity.CENTER;
            adLogoContainer.addView(adLogoView, params);
        }

        String imageUrl = mAdData.getImageUrl();
        Log.d(TAG, "imageUrl:" + imageUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            adImage.setVisibility(View.GONE);
        } else {
            // A non-empty URL is loaded by Glide into the image view, which is then made visible.
            Glide.with(adImage.getContext()).load(imageUrl).into(adImage);
            adImage.setVisibility(View.VISIBLE);
        }

        String buttonText = mAdData.getButtonText();
        Log.d(TAG, "buttonText:" + buttonText);
        if (!TextUtils.isEmpty(buttonText)) {
            adButton.setText(buttonText);
            adButton.setVisibility(View.VISIBLE);
        } else {
            adButton.setVisibility(View.GONE);
        }

        adVideoContainer.removeAllViews();
        View mediaView = mAdData.getMediaView();
        Log.d(TAG, "mediaView:" + mediaView + " getW:" + mAdData.getW() + " getH:" + mAdData.getH());

        if (mediaView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The media view is fetched again here rather than reused, and it fills the whole
            // container.
            adVideoContainer.addView(mAdData.getMediaView(), params);
        }

        // A ratio is applied only when both sizes are positive; otherwise the container keeps the
        // ratio from the layout.
        if (mAdData.getW() > 0 && mAdData.getH() > 0) {
            ConstraintSet cs = new ConstraintSet();
            cs.clone(this);
            // A 1280x720 response sets the ratio "1280:720"; the English locale keeps the digits
            // ASCII whatever the device language. The constraints are cloned from this layout,
            // changed, and written back.
            cs.setDimensionRatio(R.id.ad_media_container, String.format(Locale.ENGLISH, "%d:%d", mAdData.getW(), mAdData.getH()));
            cs.applyTo(this);
        }

        List<View> clickViewList = new ArrayList<>();
        List<View> creativeViewList = new ArrayList<>();
        // The button, image and title all register as click targets; only the button also counts
        // as a creative view.
        clickViewList.add(adButton);
        clickViewList.add(adImage);
        clickViewList.add(adTitle);
        creativeViewList.add(adButton);
        mAdData.registerCommonForInteraction(this, clickViewList, creativeViewList, dislikeBtn, mListener);
        // The card is shown only after registration, and a later dismissal hides it again.
        setVisibility(View.VISIBLE);
    }

    private final AdCommonInteractionListener mListener = new AdCommonInteractionListener() {

        @Override
        public void onAdClicked(View view) {
            Log.d(TAG, "onAdClicked:view:" + view);
        }

        @Override
        public void onAdCreativeClick(View view) {
            Log.d(TAG, "onAdCreativeClick:view:" + view);
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
        }

        @Override
        public void onAdDismissed() {
            Log.d(TAG, "onAdDismissed");
            // Dismissal hides the whole card; every other callback only logs.
            setVisibility(View.GONE);
        }
    };
}
