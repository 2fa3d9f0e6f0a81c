/*
 * Adapts the SDK's own native ad (com.zendalia.ssp.sdk.normal.NativeAd) to the NativeAd interface
 * of this package. Each constructor builds one inner ad, and every setter, requestAd and free
 * forward to it. requestAd wraps the caller's listener, so the inner ad's results reach the caller
 * as lists of NativeResponseWrapper objects. Most per-ad calls on those wrappers forward to the
 * inner response, and return a fixed default when that response is null. Title and image bind
 * proxies are wrapped in the same way, so the inner response calls back into the caller's
 * BindDataProxy.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.anythink.nativead.api.ATNativeEventListener;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 原生广告
 * 抽象的 @see com.zendalia.ssp.sdk.normal.NativeAd
 */
public class NativeAdImpl implements NativeAd {
    /**
     * The inner ad that does the real work. It is assigned only in the constructors, so every
     * forwarding method reaches the same instance for the lifetime of this object.
     */
    private com.zendalia.ssp.sdk.normal.NativeAd mNativeAd;

    /**
     * The Activity and Context overloads differ only in which inner constructor they call. Both
     * log this instance and the class loader that defined this class, which lets the log show
     * which loader served each ad.
     */
    public NativeAdImpl(Activity activity, String adId) {
        Log.d("AdModule", "NativeAdImpl " + this + " @ " + getClass().getClassLoader());
        mNativeAd = new com.zendalia.ssp.sdk.normal.NativeAd(activity, adId);
    }

    public NativeAdImpl(Context context, String adId) {
        Log.d("AdModule", "NativeAdImpl " + this + " @ " + getClass().getClassLoader());
        mNativeAd = new com.zendalia.ssp.sdk.normal.NativeAd(context, adId);
    }

    @Override
    public void requestAd(NativeAdListener nativeAdListener) {
        // A new listener wrapper is built for each request, so the results of each request go only
        // to the listener passed with it. A null listener is accepted: the wrapper checks for null
        // before every callback and drops the result.
        mNativeAd.requestAd(new NativeAdListenerWrapper(nativeAdListener));
    }

    @Override
    public void free() {
        // This only logs and forwards. The inner reference is kept, so later calls on this object
        // still reach the freed inner ad.
        LogUtils.d("NativeAdImpl.free");
        mNativeAd.free();
    }

    @Override
    public void setSessionId(String sessionId) {
        mNativeAd.setSessionId(sessionId);
    }

    @Override
    public void setAppid(String appid) {
        mNativeAd.setAppid(appid);
    }

    @Override
    public void setPkgName(String pkgName) {
        // The setPkgName name of this interface maps to setPackageName on the inner ad.
        mNativeAd.setPackageName(pkgName);
    }

    @Override
    public void setReqNum(int reqNum) {
        mNativeAd.setReqNum(reqNum);
    }

    @Override
    public void setIsSilentInstall(boolean isSilentInstall) {
        mNativeAd.setIsSilentInstall(isSilentInstall);
    }

    @Override
    public void setNeedInstallResp(boolean needInstallResp) {
        mNativeAd.setNeedInstallResp(needInstallResp);
    }

    @Override
    public void setToAppStoreDetailStyle(String detailStyle) {
        mNativeAd.setToAppStoreDetailStyle(detailStyle);
    }

    @Override
    public void setExtend(Map<String, Object> extend) {
        // The map is handed over as the same reference, and this class keeps none of its own.
        mNativeAd.setExtend(extend);
    }

    @Override
    public Object getOrigin() {
        // Returned as a plain Object. Callers must cast it to com.zendalia.ssp.sdk.normal.NativeAd
        // to use it directly.
        return mNativeAd;
    }

    /**
     * Turns the inner listener's callbacks into calls on the caller's NativeAdListener of this
     * package. It is static, so it holds no reference to the enclosing NativeAdImpl.
     */
    static class NativeAdListenerWrapper implements com.zendalia.ssp.sdk.listener.NativeAdListener {
        private NativeAdListener mNativeAdListener;

        NativeAdListenerWrapper(NativeAdListener mNativeAdListener) {
            this.mNativeAdListener = mNativeAdListener;
        }

        @Override
        public void onAdReach(List<com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse> list) {
            // With no caller listener the results are silently discarded, and no wrappers are
            // built.
            if (mNativeAdListener != null) {
                // A null inner list reaches the caller as null rather than as an empty list, so
                // the caller must handle both. An empty inner list yields an empty ArrayList, and
                // a list of 3 responses yields 3 wrappers in the same order.
                List<NativeResponse> nativeResponseList = null;
                if (list != null) {
                    nativeResponseList = new ArrayList<>(list.size());
                    for (com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse response : list) {
                        // Null entries are not skipped. They log an empty label and still get a
                        // wrapper, whose getters then return their defaults instead of throwing.
                        LogUtils.d("NativeAdListenerWrapper.onAdReach: transform " + (response != null ? response.getTitle() + "/" + response.getSubTitle() : ""));
                        nativeResponseList.add(new NativeResponseWrapper(response));
                    }
                }
                mNativeAdListener.onAdReach(nativeResponseList);
            }
        }

        @Override
        public void onTTAdExpressReach(List<com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse> list) {
            if (mNativeAdListener != null) {
                List<NativeResponse> nativeResponseList = null;
                if (list != null) {
                    nativeResponseList = new ArrayList<>(list.size());
                    for (com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse response : list) {
                        nativeResponseList.add(new NativeResponseWrapper(response));
                    }
                }
                mNativeAdListener.onTTAdExpressReach(nativeResponseList);
            }
        }

        @Override
        public void onAdError(String s, int i) {
            if (mNativeAdListener != null) {
                LogUtils.d("NativeAdListenerWrapper.onAdError " + s + ", " + i);
                mNativeAdListener.onAdError(s, i);
            }
        }
    }

    /**
     * Presents one inner response through the NativeResponse interface of this package. Apart from
     * a few members, each method forwards to the inner response when it is non-null and otherwise
     * returns a neutral default. The defaults are null for most objects and strings, 0 or false
     * for most primitives, and empty strings for the URL and brand getters.
     */
    private static class NativeResponseWrapper implements NativeResponse {
        private com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse mNativeResponse;

        /**
         * Built only by the listener wrapper above. The response may be null when the inner list
         * held a null entry, which is why every forwarding method checks it first.
         */
        private NativeResponseWrapper(com.zendalia.ssp.sdk.normal.NativeAd.NativeResponse nativeResponse) {
            this.mNativeResponse = nativeResponse;
        }

        /**
         * The int argument is handed through untouched; what it refers to is decided by the inner
         * response.
         */
        @Override
        public void bindingTitle(int i) {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.bindingTitle " + i);
                mNativeResponse.bindingTitle(i);
            }
        }

        @Override
        public void bindingSub_title(int i) {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.bindingSub_title " + i);
                mNativeResponse.bindingSub_title(i);
            }
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        @Override
        public void bindingSource(int i) {
            if (mNativeResponse != null) {
                mNativeResponse.bindingSource(i);
            }
        }

        @Override
        public void bindingImgUrl(int... i) {
            // The varargs array is passed on as one array, so the inner varargs method receives
            // the same elements in the same order.
            if (mNativeResponse != null) {
                mNativeResponse.bindingImgUrl(i);
            }
        }

        @Override
        public String getTitle() {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getTitle");
                return mNativeResponse.getTitle();
            }
            // Null when there is no inner response, as for the other plain string getters below.
            return null;
        }

        @Override
        public String getSubTitle() {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getSubTitle");
                return mNativeResponse.getSubTitle();
            }
            return null;
        }

        @Override
        public String getButtonText() {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getButtonText");
                return mNativeResponse.getButtonText();
            }
            return null;
        }

        @Override
        public View getAdLogoView() {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getAdLogoView");
                return mNativeResponse.getAdLogoView();
            }
            return null;
        }

        @Override
        public View getMediaView() {
            if (mNativeResponse != null) {
                LogUtils.d("NativeResponseWrapper.getMediaView");
                return mNativeResponse.getMediaView();
            }
            return null;
        }

        @Override
        public String getSource() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSource();
            }
            return null;
        }

        @Override
        public String getDownloadAppBundle() {
            if (mNativeResponse != null) {
                return mNativeResponse.getDownloadAppBundle();
            }
            return null;
        }

        @Override
        public int getType() {
            if (mNativeResponse != null) {
                return mNativeResponse.getType();
            }
            // With no inner response the numeric getters here and below return 0, except
            // getImgMode and getAdSrcBrandType.
            return 0;
        }

        @Override
        public int getW() {
            if (mNativeResponse != null) {
                return mNativeResponse.getW();
            }
            return 0;
        }

        @Override
        public int getH() {
            if (mNativeResponse != null) {
                return mNativeResponse.getH();
            }
            return 0;
        }

        @Override
        public String getDownloadAppName() {
            if (mNativeResponse != null) {
                return mNativeResponse.getDownloadAppName();
            }
            return null;
        }

        @Override
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> bindDataProxy) {
            if (mNativeResponse != null) {
                // A new BindDataProxyWrapper is created on each call, so the inner response sees
                // its own BindDataProxy type. The generic View[]/String[] typing is dropped at
                // this boundary, and values cross as Object.
                mNativeResponse.setImagsBindDataProxy(new BindDataProxyWrapper(bindDataProxy));
            }
        }

        @Override
        public void setTitlBindDataProxy(BindDataProxy<View, String> bindDataProxy) {
            if (mNativeResponse != null) {
                // Same wrapping as for images, but for the View/String title proxy.
                mNativeResponse.setTitlBindDataProxy(new BindDataProxyWrapper(bindDataProxy));
            }
        }

        @Override
        public void recordImpression(View v) {
            if (mNativeResponse != null) {
                // The impression calls differ only in which inner method they reach. The wrapper
                // adds no visibility check of its own.
                mNativeResponse.recordImpression(v);
            }
        }

        @Override
        public void recordImpressionNotCheck(View v) {
            if (mNativeResponse != null) {
                mNativeResponse.recordImpressionNotCheck(v);
            }
        }

        @Override
        public void recordImpressionNew(View v) {
            if (mNativeResponse != null) {
                mNativeResponse.recordImpressionNew(v);
            }
        }

        @Override
        public void handleClick(View view, int downX, int downY, int upX, int upY) {
            if (mNativeResponse != null) {
                // Touch coordinates are forwarded unchanged, with no scaling or validation at this
                // layer.
                mNativeResponse.handleClick(view, downX, downY, upX, upY);
            }
        }

        @Override
        public void downloadClick(View view, int downX, int downY, int upX, int upY) {
            if (mNativeResponse != null) {
                mNativeResponse.downloadClick(view, downX, downY, upX, upY);
            }
        }

        @Override
        public void closeClick(View view, int downX, String xy) {
            if (mNativeResponse != null) {
                // Only one coordinate plus a string is taken here. Both are passed as given.
                mNativeResponse.closeClick(view, downX, xy);
            }
        }

        @Override
        public boolean isDownloadApp() {
            if (mNativeResponse != null) {
                return mNativeResponse.isDownloadApp();
            }
            // False when there is no inner response, so such an ad is treated as not a download
            // ad.
            return false;
        }

        @Override
        public void loadImage(View view, String url) {
            if (mNativeResponse != null) {
                mNativeResponse.loadImage(view, url);
            }
        }

        @Override
        public String getIconUrl() {
            if (mNativeResponse != null) {
                return mNativeResponse.getIconUrl();
            }
            // Unlike most string getters, this group (icon, image, brand, ad logo) returns an
            // empty string rather than null when there is no inner response.
            return "";
        }

        @Override
        public String getImageUrl() {
            if (mNativeResponse != null) {
                return mNativeResponse.getImageUrl();
            }
            return "";
        }

        @Override
        public String getBrandName() {
            if (mNativeResponse != null) {
                return mNativeResponse.getBrandName();
            }
            return "";
        }

        @Override
        public String getAdLogoUrl() {
            if (mNativeResponse != null) {
                return mNativeResponse.getAdLogoUrl();
            }
            return "";
        }

        @Override
        public String getBaiduLogoUrl() {
            return "";
        }

        @Override
        public List<String> getMultiPicUrls() {
            if (mNativeResponse != null) {
                // The inner list is returned as is, not copied, so changes made by the caller are
                // seen by the inner response.
                return mNativeResponse.getMultiPicUrls();
            }
            return null;
        }

        @Override
        public void recycleImage(View view) {
            if (mNativeResponse != null) {
                mNativeResponse.recycleImage(view);
            }
        }

        @Override
        public String getAppName() {
            if (mNativeResponse != null) {
                return mNativeResponse.getAppName();
            }
            return null;
        }

        @Override
        public long getAppSize() {
            if (mNativeResponse != null) {
                return mNativeResponse.getAppSize();
            }
            // 0 when there is no inner response, as with the other numeric getters.
            return 0;
        }

        @Override
        public String getAppVersion() {
            if (mNativeResponse != null) {
                return mNativeResponse.getAppVersion();
            }
            return null;
        }

        @Override
        public String getDeveloperName() {
            if (mNativeResponse != null) {
                return mNativeResponse.getDeveloperName();
            }
            return null;
        }

        @Override
        public String getPrivacyUrl() {
            if (mNativeResponse != null) {
                return mNativeResponse.getPrivacyUrl();
            }
            return null;
        }

        @Override
        public Map<String, String> getPermissionsMap() {
            if (mNativeResponse != null) {
                // The inner map is returned directly. Null means either no inner response or an
                // inner null.
                return mNativeResponse.getPermissionsMap();
            }
            return null;
        }

        @Override
        public int getInteractionType() {
            if (mNativeResponse != null) {
                return mNativeResponse.getInteractionType();
            }
            return 0;
        }

        @Override
        public View getAdView() {
            if (mNativeResponse != null) {
                // Null when there is no inner response. Callers attaching the view must check for
                // it.
                return mNativeResponse.getAdView();
            }
            return null;
        }

        @Override
        public String getAdSource() {
            if (mNativeResponse != null) {
                return mNativeResponse.getAdSource();
            }
            return null;
        }

        @Override
        public String getAdNativeSource() {
            if (mNativeResponse != null) {
                return mNativeResponse.getAdNativeSource();
            }
            return null;
        }

        @Override
        public String getSspVideoUrl() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSspVideoUrl();
            }
            return null;
        }

        @Override
        public String getSspVideoUrlMd5() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSspVideoUrlMd5();
            }
            return null;
        }

        @Override
        public String getSspVideoTitle() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSspVideoTitle();
            }
            return null;
        }

        @Override
        public String getSspVideoSrc() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSspVideoSrc();
            }
            return null;
        }

        @Override
        public String getSspVideoSubTitle() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSspVideoSubTitle();
            }
            return null;
        }

        @Override
        public String getSspVideoImgUrl() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSspVideoImgUrl();
            }
            return null;
        }

        @Override
        public String getSoftSrc() {
            if (mNativeResponse != null) {
                return mNativeResponse.getSoftSrc();
            }
            return null;
        }

        @Override
        public String getDesc() {
            if (mNativeResponse != null) {
                return mNativeResponse.getDesc();
            }
            return null;
        }

        @Override
        public void onAdShow() {
            if (mNativeResponse != null) {
                mNativeResponse.onAdShow();
            }
        }

        @Override
        public View getExpressAdView() {
            if (mNativeResponse != null) {
                return mNativeResponse.getExpressAdView();
            }
            return null;
        }

        @Override
        public void renderExpress() {
            if (mNativeResponse != null) {
                mNativeResponse.renderExpress();
            }
        }

        @Override
        public String getRequestId() {
            if (mNativeResponse != null) {
                return mNativeResponse.getRequestId();
            }
            return null;
        }

        @Override
        public void scrollIdle(ListView listView) {
            if (mNativeResponse != null) {
                mNativeResponse.scrollIdle(listView);
            }
        }

        @Override
        public void scrollIdle() {
            if (mNativeResponse != null) {
                mNativeResponse.scrollIdle();
            }
        }

        @Override
        public int getImgMode() {
            if (mNativeResponse != null) {
                return mNativeResponse.getImgMode();
            }
            // The default here is -1, not 0, so a missing response can be told apart from a real
            // mode of 0.
            return -1;
        }

        @Override
        public int getAdSrcBrandType() {
            if (mNativeResponse != null) {
                return mNativeResponse.getAdSrcBrandType();
            }
            // With no inner response the brand type defaults to 1 rather than 0.
            return 1;
        }

        @Override
        public boolean isSetDownLoadClick() {
            if (mNativeResponse != null) {
                return mNativeResponse.isSetDownLoadClick();
            }
            return false;
        }

        @Override
        public void setCommonAdDownloadListener(AdCommonDownLoadListener adDownLoadListener) {
            if (mNativeResponse != null) {
                // The listener is passed through without a wrapper, unlike the bind proxies.
                mNativeResponse.setCommonAdDownloadListener(adDownLoadListener);
            }
        }

        @Override
        public void registerCommonForInteraction(ViewGroup container, List<View> clickableViews, List<View> creativeViews, View template, AdCommonInteractionListener adInteractionListener) {
            if (mNativeResponse != null) {
                // All views and the listener are passed through unchanged. Registration happens
                // only when an inner response exists.
                mNativeResponse.registerCommonForInteraction(container, clickableViews, creativeViews, template, adInteractionListener);
            }
        }

        @Override
        public com.anythink.nativead.api.NativeAd getTopOnAd() {
            if (mNativeResponse != null) {
                // Returns the AnyThink native ad held by the inner response, or null when there is
                // none.
                return mNativeResponse.getTopOnAd();
            }
            return null;
        }

        @Override
        public void setNativeEventListener(ATNativeEventListener nativeEventListener) {
            if (mNativeResponse != null) {
                mNativeResponse.setNativeEventListener(nativeEventListener);
            }
        }
    }

    /**
     * Adapts a caller's BindDataProxy to the inner NativeAd.BindDataProxy interface. Raw types let
     * one class serve both the image proxy and the title proxy.
     */
    private static class BindDataProxyWrapper implements com.zendalia.ssp.sdk.normal.NativeAd.BindDataProxy {
        private BindDataProxy mBindDataProxy;

        private BindDataProxyWrapper(BindDataProxy mBindDataProxy) {
            this.mBindDataProxy = mBindDataProxy;
        }

        @Override
        public Object BindData(Object imgView) {
            // Forwards the argument and returns the proxy's result as Object. It returns null when
            // no proxy was given, which the inner response then receives as the bound value.
            if (mBindDataProxy != null) {
                return mBindDataProxy.BindData(imgView);
            }
            return null;
        }
    }
}
