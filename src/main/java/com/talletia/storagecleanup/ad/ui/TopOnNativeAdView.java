/*
 * Renders one native ad response inside this SDK native view, either by letting the SDK draw a
 * template ad or by filling a self-render layout inflated once at construction. Each constructor
 * calls initView, which inflates that layout, caches its child views and computes a width cap.
 * updateUi then attaches listeners, clears the view and picks the render path. On the self-render
 * path, bindSelfRenderView fills each slot from the ad material or hides it, and records the bound
 * views in a prepare-info object that updateUi passes to the SDK's prepare call.
 */
package com.talletia.storagecleanup.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.window.layout.WindowMetricsCalculator;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATAdvertiserInfoOperate;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;
import com.zendalia.ssp.sdk.inf.NativeAd;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Must be constructed with an Activity context, because initView casts the context to Activity to
 * measure the current window.
 */
public class TopOnNativeAdView extends ATNativeView {

    private static final String TAG = "TopOnNativeAdView";

    /**
     * Root of the self-render layout, inflated without a parent and handed to renderAdContainer on
     * the self-render path; the slot fields below are all children looked up inside it.
     */
    private ConstraintLayout selfRenderRoot;
    private TextView titleView;
    private FrameLayout iconArea;
    private TextView ctaView;

    /**
     * contentArea holds the main media; logoView is the fallback ad-logo image, used only when the
     * material supplies no logo view.
     */
    private FrameLayout contentArea;
    private ATNativeImageView logoView;
    private TextView adFromView;
    private TextView advertiserIcon;

    /**
     * appDownloadButton remembers the SDK download button added to the root by the previous bind,
     * so the next bind can remove it before adding a new one.
     */
    private View closeView;
    private View appDownloadButton;

    /**
     * domainView and warningView show optional text; adLogoContainer hosts an SDK-supplied logo
     * view when there is one.
     */
    private TextView domainView;
    private TextView warningView;
    private FrameLayout adLogoContainer;

    private NativeAd.NativeResponse mAdData;
    /**
     * Upper bound in pixels for the content image width. It is set once in initView and used in
     * bindSelfRenderView's aspect-ratio constraints, so it does not follow later window size
     * changes.
     */
    private int maxWidth;

    /**
     * All three constructors end in initView, so every instance has its self-render views cached
     * before updateUi can run.
     */
    public TopOnNativeAdView(Context context) {
        super(context);
        initView(context);
    }

    public TopOnNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopOnNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the self-render layout, looks up every slot by id, sets this view's own padding and
     * computes maxWidth.
     */
    private void initView(Context context) {
        selfRenderRoot = (ConstraintLayout) inflate(context, R.layout.my_topon_layout_native_self, null);

        titleView = selfRenderRoot.findViewById(R.id.native_ad_title);

        ctaView = selfRenderRoot.findViewById(R.id.native_ad_install_btn);
        adFromView = selfRenderRoot.findViewById(R.id.native_ad_from);

        iconArea = selfRenderRoot.findViewById(R.id.native_ad_image);
        contentArea = selfRenderRoot.findViewById(R.id.native_ad_content_image_area);

        logoView = selfRenderRoot.findViewById(R.id.native_ad_logo);
        closeView = selfRenderRoot.findViewById(R.id.native_ad_close);

        domainView = selfRenderRoot.findViewById(R.id.native_ad_domain);
        warningView = selfRenderRoot.findViewById(R.id.native_ad_warning);

        adLogoContainer = selfRenderRoot.findViewById(R.id.native_ad_logo_container);
        advertiserIcon = selfRenderRoot.findViewById(R.id.native_advertiser_icon);// 点击"广告"希望弹出的窗

        // Horizontal padding from a shared dimension resource; it is used for setPadding and,
        // doubled, to shrink maxWidth.
        int commonHorizontalPadding = getResources().getDimensionPixelSize(com.talletia.extres.R.dimen.mfvc_medium_padding);

        // 5 dp converted to pixels, used as the top and bottom padding.
        int px10 = Utils.dip2px(getContext(), 5);

        setPadding(commonHorizontalPadding, px10, commonHorizontalPadding, px10);

        // Throws ClassCastException if the context is not an Activity. The value is the window
        // width minus both side paddings minus the native_ad_content_max_width dimension; for a
        // 1080 px window, 32 px padding and a 200 px dimension that gives 1080 - 64 - 200 = 816.
        maxWidth = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics((Activity) context)
                .getBounds().width() - commonHorizontalPadding * 2 - getResources().
                getDimensionPixelSize(R.dimen.native_ad_content_max_width);
    }

    /**
     * Shows the given response, or does nothing when it is null, its image mode is not 7, or it
     * carries no SDK ad. Template ads are drawn by the SDK into this view at a fixed 300 dp
     * height. Other ads are bound into the self-render layout at wrap-content height. Any
     * exception during rendering is logged and swallowed, leaving the view in whatever state it
     * reached.
     */
    public void updateUi(NativeAd.NativeResponse adData) {
        Log.d(TAG, "updateUi:adData:" + adData);
        if (adData == null || adData.getImgMode() != 7 || adData.getTopOnAd() == null) {
            return;
        }
        this.mAdData = adData;
        // Made visible here because the dislike listener below can have hidden it with GONE while
        // an earlier ad was shown.
        setVisibility(VISIBLE);
        final com.anythink.nativead.api.NativeAd nativeAd = adData.getTopOnAd();
        // This event listener only logs deeplink, impression, click and video callbacks; it
        // changes no view state.
        adData.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean b) {
                //用户的交互类型是Deeplink，通过这个回调，开发者可以得到Deeplink是否跳转成功
                Log.i(TAG, "onDeeplinkCallback:" + "atNativeAdView:" + atNativeAdView + " atAdInfo:" + atAdInfo + " b:" + b);
            }

            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdImpressed:" + "atNativeAdView:" + atNativeAdView + " atAdInfo:" + atAdInfo);
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdClicked:" + "atNativeAdView:" + atNativeAdView + " atAdInfo:" + atAdInfo);
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                Log.i(TAG, "onAdVideoStart:" + "atNativeAdView:" + atNativeAdView);
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                Log.i(TAG, "onAdVideoEnd:" + "atNativeAdView:" + atNativeAdView);
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                Log.i(TAG, "onAdVideoProgress:" + "atNativeAdView:" + atNativeAdView + " i:" + i);
            }
        });
        // Close-button clicks reported by the SDK hide this whole view; the next accepted updateUi
        // call makes it visible again.
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                Log.i(TAG, "onAdCloseButtonClick:" + "atNativeAdView:" + atNativeAdView);
                //关闭开发者的原生自渲染广告
                TopOnNativeAdView.this.setVisibility(GONE);
            }
        });
        try {
            Log.i(TAG, "native ad start to render ad------------- ");
            // Removes whatever the previous render left in this view, so repeated calls do not
            // stack ad containers.
            removeAllViews();

            Log.d(TAG, "isNativeExpress:" + nativeAd.isNativeExpress());
            // Stays null for template ads, so prepare receives null prepare info on that path.
            ATNativePrepareInfo nativePrepareInfo = null;
            if (nativeAd.isNativeExpress()) {//模版渲染的广告
                // Needs existing layout params, so the view must already be added to a parent.
                // Otherwise the NullPointerException is caught and logged below and nothing is
                // rendered.
                getLayoutParams().height = Utils.dip2px(getContext(), 300f);
                // Template ads pass null as the self-render view, and the inflated layout is
                // hidden.
                nativeAd.renderAdContainer(TopOnNativeAdView.this, null);
                selfRenderRoot.setVisibility(GONE);
            } else {//自渲染广告
                // Wrap-content lets the self-render layout size itself and undoes the fixed 300 dp
                // a previous template ad may have set.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                nativePrepareInfo = new ATNativePrepareInfo();
                selfRenderRoot.setVisibility(VISIBLE);
                // 对自渲染view进行处理
                bindSelfRenderView(getContext(), nativeAd.getAdMaterial(), nativePrepareInfo);

                // 对自渲染进行渲染
                nativeAd.renderAdContainer(TopOnNativeAdView.this, selfRenderRoot);
            }
            // The response is told of the show first; then the SDK prepare call registers the
            // views, and then the ad is resumed.
            adData.onAdShow();
            nativeAd.prepare(TopOnNativeAdView.this, nativePrepareInfo);
            nativeAd.onResume();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Fills each slot of the self-render layout from the material. Each element follows the same
     * rule: if the material has it, the view is set, registered on the prepare info and usually
     * added to the click list; otherwise the view is hidden. A null prepare info is replaced by a
     * local one, whose settings then never reach the caller.
     */
    private void bindSelfRenderView(Context context, ATNativeMaterial atNativeMaterial, ATNativePrepareInfo nativePrepareInfo) {
        printNativeAdMaterial(atNativeMaterial);
        if (nativePrepareInfo == null) {
            nativePrepareInfo = new ATNativePrepareInfo();
        }

        // Views registered as clickable; handed to the prepare info at the end of the method.
        List<View> clickViewList = new ArrayList<>();

        // Bind main title view.
        String titleString = atNativeMaterial.getTitle();

        // An empty or null title hides the title view instead of showing blank text.
        if (!TextUtils.isEmpty(titleString)) {
            titleView.setText(titleString);
            nativePrepareInfo.setTitleView(titleView);
            clickViewList.add(titleView);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }

        atNativeMaterial.getDescriptionText();

        // Bind icon view
        //1、"广告来源"左边的，有些有广告没有
        View iconView = atNativeMaterial.getAdIconView();
        String iconUrl = atNativeMaterial.getIconImageUrl();
        // Cleared first so a rebind does not keep the previous ad's icon. Priority is the SDK icon
        // view, then an image loaded from the icon URL; otherwise the icon area is hidden.
        iconArea.removeAllViews();
        ATNativeImageView iconImageView = new ATNativeImageView(context);
        if (iconView != null) {
            iconArea.addView(iconView);
            nativePrepareInfo.setIconView(iconView);
            clickViewList.add(iconView);
            iconArea.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(iconUrl)) {
            iconArea.addView(iconImageView);
            iconImageView.setImage(iconUrl);
            nativePrepareInfo.setIconView(iconImageView);
            clickViewList.add(iconImageView);
            iconArea.setVisibility(VISIBLE);
        } else {
            iconArea.setVisibility(GONE);
        }

        // Bind Call To Action(CTA) view.
        String ctaString = atNativeMaterial.getCallToActionText();
        // The CTA follows the same rule: an empty text hides the button.
        if (!TextUtils.isEmpty(ctaString)) {
            ctaView.setText(ctaString);
            nativePrepareInfo.setCtaView(ctaView);
            clickViewList.add(ctaView);
            ctaView.setVisibility(VISIBLE);
        } else {
            ctaView.setVisibility(GONE);
        }

        // ====== 如果广告位接入了应用下载功能 ====== Start =========================
        int childCount = selfRenderRoot.getChildCount();
        selfRenderRoot.getChildAt(childCount - 1);
        // Drops the download button added by the previous bind, since each bind may add a new one
        // to the same root.
        if (appDownloadButton != null) {
            selfRenderRoot.removeView(appDownloadButton);
            appDownloadButton = null;
        }
        View appDataButton = atNativeMaterial.getAppDownloadButton();
        if (appDataButton != null) {
            // A view can have only one parent, so the button is detached before addView, which
            // would otherwise throw IllegalStateException.
            if (appDataButton.getParent() != null) {
                ((ViewGroup) appDataButton.getParent()).removeView(appDataButton);
            }
            // Reusing the CTA's layout params places the button under the same constraints. The
            // CTA becomes INVISIBLE rather than GONE, so it keeps its space and views constrained
            // to it stay in place.
            ViewGroup.LayoutParams layoutParams = ctaView.getLayoutParams();
            selfRenderRoot.addView(appDataButton, layoutParams);
            appDataButton.setVisibility(View.VISIBLE);
            ctaView.setVisibility(View.INVISIBLE);
            appDownloadButton = appDataButton;
        }
        // ====== 如果广告位接入了应用下载功能 ====== End =========================

        // Bind main image view.
        View mediaView = atNativeMaterial.getAdMediaView(contentArea);
        // width holds the main image height and height holds the main image width as the material
        // reports them; the ratio and multi-image code below use these values as they are.
        int width = atNativeMaterial.getMainImageHeight();
        int height = atNativeMaterial.getMainImageWidth();
        // One centered MATCH_PARENT params object is shared by whichever content view is added
        // below.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        List<String> imageUrlList = atNativeMaterial.getImageUrlList();
        // Priority for the content area is the SDK media view, then a multi-image view when more
        // than one image URL exists, then a single main-image URL. If none of these exist, the
        // area is hidden.
        contentArea.removeAllViews();
        if (mediaView != null) {
            // The media view is detached for the same single-parent reason. It is added to the
            // click list but not set as the main image view on the prepare info.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            mediaView.setLayoutParams(layoutParams);
            contentArea.addView(mediaView, layoutParams);
            clickViewList.add(mediaView);
            contentArea.setVisibility(VISIBLE);
        } else if (imageUrlList != null && imageUrlList.size() > 1) {
            // Receives the URL list plus the main image width and height values, in that order.
            MutiImageView mutiImageView = new MutiImageView(context);
            mutiImageView.setImageList(imageUrlList, height, width);
            nativePrepareInfo.setMainImageView(mutiImageView);
            contentArea.addView(mutiImageView, layoutParams);
            clickViewList.add(mutiImageView);
            contentArea.setVisibility(VISIBLE);
        } else {
            String mainImageUrl = atNativeMaterial.getMainImageUrl();
            if (!TextUtils.isEmpty(mainImageUrl)) {
                ATNativeImageView mainImageView = new ATNativeImageView(context);
                mainImageView.setImage(atNativeMaterial.getMainImageUrl());
                mainImageView.setLayoutParams(layoutParams);
                contentArea.addView(mainImageView, layoutParams);

                nativePrepareInfo.setMainImageView(mainImageView);
                clickViewList.add(mainImageView);
                contentArea.setVisibility(VISIBLE);
            } else {
                contentArea.removeAllViews();
                contentArea.setVisibility(GONE);
            }
        }

        //适配主要视图为竖图、横图或正方形
        if (height > 0 && width > 0) {
            // Runs only when both sizes are positive; otherwise the constraints from the previous
            // bind or the layout file stay in place.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(selfRenderRoot);
            // The ratio is main image width to height, for example "1280:720" for a 1280 x 720
            // image, so landscape, portrait and square media keep their shape.
            String rate = String.format(Locale.ENGLISH, "%d:%d", height, width);
            Log.d(TAG, "rate:" + rate);
            constraintSet.setDimensionRatio(R.id.native_ad_content_image_area, rate);
            constraintSet.constrainMaxWidth(R.id.native_ad_content_image_area, maxWidth);
            // The minimum width is the smaller of half of maxWidth and twice the image width; with
            // maxWidth 816 and a 1280 px wide image that is min(408, 2560) = 408.
            constraintSet.constrainMinWidth(R.id.native_ad_content_image_area, Math.min(maxWidth / 2, height * 2));
            constraintSet.applyTo(selfRenderRoot);
        }

        // Bind the Logo view of TopOn.
        //2、"广告"标识
        View logoView = atNativeMaterial.getAdLogoView();
        // The SDK logo view goes in its own container and is not registered on the prepare info.
        if (logoView != null) {
            adLogoContainer.setVisibility(VISIBLE);
            adLogoContainer.removeAllViews();
            adLogoContainer.addView(logoView);
        } else {
            // Without a logo view, the choice-icon URL wins over the logo bitmap; only the URL
            // case registers logoView as the ad logo view.
            adLogoContainer.setVisibility(GONE);

            //以TopOn的"广告"图标为优先
            String choiceIconUrl = atNativeMaterial.getAdChoiceIconUrl();
            Bitmap logoBitmap = atNativeMaterial.getAdLogo();
            if (!TextUtils.isEmpty(choiceIconUrl)) {
                this.logoView.setImage(choiceIconUrl);
                nativePrepareInfo.setAdLogoView(this.logoView);
                this.logoView.setVisibility(VISIBLE);
            } else if (logoBitmap != null) {
                this.logoView.setImageBitmap(logoBitmap);
                this.logoView.setVisibility(VISIBLE);
            } else {
                // Clearing the bitmap stops an earlier ad's logo from lingering.
                this.logoView.setImageBitmap(null);
                this.logoView.setVisibility(GONE);
            }
        }

        // Bind the ad source view of TopOn.
        String fromString = atNativeMaterial.getAdFrom();
        if (!TextUtils.isEmpty(fromString)) {
            adFromView.setText(fromString);
            adFromView.setVisibility(VISIBLE);
        } else {
            adFromView.setVisibility(GONE);
        }
        // Registered even when it is hidden because the source string is empty.
        nativePrepareInfo.setAdFromView(adFromView);
        // Bind advertiser icon click view for show Landingpage information dialog.
        final IATAdvertiserInfoOperate advertiserInfoOperate = atNativeMaterial.getAdvertiserInfoOperate();


        // The advertiser icon shows only when the material offers advertiser info; clicking it
        // opens that info dialog anchored to the icon.
        if (advertiserInfoOperate == null) {
            advertiserIcon.setVisibility(GONE);
        } else {
            advertiserIcon.setVisibility(VISIBLE);
            advertiserIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    advertiserInfoOperate.showAdvertiserInfoDialog(advertiserIcon, true);
                }
            });
        }

        // The SDK choice view is sized 40 x 10 dp and pinned to the bottom-end corner.
        FrameLayout.LayoutParams choiceViewLayoutParams = new FrameLayout.LayoutParams(Utils.dip2px(context, 40f), Utils.dip2px(context, 10f));
        choiceViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        nativePrepareInfo.setChoiceViewLayoutParams(choiceViewLayoutParams);
        // The close view is registered on every bind, whatever the material contains.
        nativePrepareInfo.setCloseView(closeView);
        // Domain and warning text, when present, are each shown, registered on the prepare info
        // and made clickable.
        String domainString = atNativeMaterial.getDomain();
        if (!TextUtils.isEmpty(domainString)) {
            domainView.setVisibility(View.VISIBLE);
            domainView.setText(domainString);
            clickViewList.add(domainView);
            nativePrepareInfo.setDomainView(domainView);
        } else {
            domainView.setVisibility(GONE);
        }
        String warningString = atNativeMaterial.getWarning();
        if (!TextUtils.isEmpty(warningString)) {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(warningString);
            clickViewList.add(warningView);
            nativePrepareInfo.setWarningView(warningView);
        } else {
            warningView.setVisibility(GONE);
        }

        nativePrepareInfo.setClickViewList(clickViewList);
        // Only for the extended prepare-info type, the CTA alone is registered as a creative click
        // view, separate from the general click list.
        if (nativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> creativeClickViewList = new ArrayList<>();
            creativeClickViewList.add(ctaView);
            ((ATNativePrepareExInfo) nativePrepareInfo).setCreativeClickViewList(creativeClickViewList);
        }
    }

    /**
     * Logs the material's fields for debugging and has no effect on the views.
     */
    private static void printNativeAdMaterial(ATNativeMaterial adMaterial) {
        if (adMaterial == null) {
            return;
        }
        //广告资源类型
        String sourceType = adMaterial.getAdType();
        // "1" is logged as video with its duration, "2" as image, and any other value as unknown.
        switch (sourceType) {
            case "1":
                Log.i(TAG, "Ad source type: Video, video duration: " + adMaterial.getVideoDuration());
                break;
            case "2":
                Log.i(TAG, "Ad source type: Image");
                break;
            default:
                Log.i(TAG, "Ad source type: Unknown");
                break;

        }

        // Native type 1 is logged as feed and 2 as patch; other values log nothing here.
        int nativeType = adMaterial.getNativeType();
        if (nativeType == 1) {
            Log.i(TAG, "Native type: Feed");
        } else if (nativeType == 2) {
            Log.i(TAG, "Native type: Patch");
        }
        // All fields go out as a single info-level entry, one field per line.
        Log.i(TAG, "show native material:\n" +
                "adMaterial:" + adMaterial + "\n" +
                "getTitle:" + adMaterial.getTitle() + "\n" +
                "getDescriptionText:" + adMaterial.getDescriptionText() + "\n" +
                "getNativeType:" + adMaterial.getNativeType() + "\n" +
                "getAdMediaView:" + adMaterial.getAdMediaView() + "\n" +
                "getAdIconView:" + adMaterial.getAdIconView() + "\n" +
                "getIconImageUrl:" + adMaterial.getIconImageUrl() + "\n" +
                "getMainImageUrl:" + adMaterial.getMainImageUrl() + "\n" +
                "getMainImageWidth:" + adMaterial.getMainImageWidth() + "\n" +
                "getMainImageHeight:" + adMaterial.getMainImageHeight() + "\n" +
                "getVideoWidth:" + adMaterial.getVideoWidth() + "\n" +
                "getVideoHeight:" + adMaterial.getVideoHeight() + "\n" +
                "getAppPrice:" + adMaterial.getAppPrice() + "\n" +
                "getAppCommentNum:" + adMaterial.getAppCommentNum() + "\n" +
                "getCallToActionText:" + adMaterial.getCallToActionText() + "\n" +
                "getStarRating:" + adMaterial.getStarRating() + "\n" +
                "getVideoUrl:" + adMaterial.getVideoUrl() + "\n" +
                "getAdChoiceIconUrl:" + adMaterial.getAdChoiceIconUrl() + "\n" +
                "getAdFrom:" + adMaterial.getAdFrom() + "\n" +
                "getImageUrlList:" + adMaterial.getImageUrlList() + "\n" +
                "getNetworkInfoMap:" + adMaterial.getNetworkInfoMap() + "\n" +
                "getAdAppInfo:" + adMaterial.getAdAppInfo() + "\n" +
                "getNativeAdInteractionType:" + adMaterial.getNativeAdInteractionType() + "\n" +
                "getVideoDuration:" + adMaterial.getVideoDuration() + "\n" +

                "getAdvertiserName:" + adMaterial.getAdvertiserName() + "\n" +
                "getNativeType:" + adMaterial.getNativeType() + "\n" +
                "getAdType:" + adMaterial.getAdType() + "\n" +
                "getNativeCustomVideo:" + adMaterial.getNativeCustomVideo() + "\n" +
                "getAdLogo:" + adMaterial.getAdLogo() + "\n" +
                "getNativeExpressWidth:" + adMaterial.getNativeExpressWidth() + "\n" +
                "getNativeExpressHeight" + adMaterial.getNativeExpressHeight() + "\n" +
                "");

    }


}
