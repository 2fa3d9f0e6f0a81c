/*
 * Requests search ads for a slot and hands them to a SearchAdListener as SearcheResponse objects
 * that the caller renders and reports. requestAd stores the listener and asks the base class for
 * ads; onNativeAdReach posts a task that keeps only ads with a search payload and delivers the
 * list or error -7. Each SearcheResponse is bound to view ids directly or through a BindDataProxy,
 * then recordImpression fills the views and, on its first call, starts a coverage check that
 * reports the impression or error -5. Click, download and close only act after that first
 * impression and while the view is not reported covered.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendalia.ssp.base.SDKInfo;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.listener.SearchAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索广告
 *
 */
public final class SearchAd extends AbsNormalAd {
    /**
     * Dereferenced without a null check in onAdError and onNativeAdReach, so requestAd must be
     * called with a non-null listener before any ad or error arrives.
     */
    private SearchAdListener mSearchListener;

    public SearchAd(Activity context, String adSlotId, String uk) {
        super(context, adSlotId, ConstantPool.AdType.SEARCH, uk);
    }

    @Override
    protected String getDefaultImg() {
        return null;
    }

    @Override
    protected void reqAdSuccess() {

    }

    @Override
    protected AbsAdView createAdView(Context act) {
        return null;
    }

    @Override
    protected void onAdClose(int type) {

    }

    @Override
    public void onAdError(String error, int code) {
        // The base class handles the error first; -5 impression failures raised inside
        // SearcheResponse also come through here.
        super.onAdError(error, code);
        mSearchListener.onAdError(error, code);
    }

    public void requestAd(SearchAdListener listener) {
        mSearchListener = listener;
        super.requestAd(null);
    }

    /**
     * 解析广告整个广告数据源
     */
    private List<SearcheResponse> parseData(List<Ad> adInfo) {
        // adInfo must not be null. Null entries and entries without a search payload are dropped,
        // so three ads where the second lacks search give a list of two.
        List<SearcheResponse> as = new ArrayList<>(adInfo.size());
        for (Ad ad : adInfo) {
            if (ad == null || ad.search == null)
                continue;
            SearcheResponse isr = new SearcheResponse(ad);
            as.add(isr);
        }
        return as;
    }


    @Override
    public void onNativeAdReach(final List<Ad> adInfo) {
        Utils.post(new Runnable() {
            @Override
            public void run() {
                List<SearcheResponse> ls = parseData(adInfo);
                // An empty result, whether no ads came back or none had a search payload, is
                // reported as error -7 instead of an empty list.
                if (ls == null || ls.size() <= 0) {
                    mSearchListener.onAdError("广告返回为空", -7);
                } else {
                    mSearchListener.onAdReach(ls);
                }
            }
        });
    }

    public void free() {
        mContextWeak = null;
    }

    /**
     * 原生广告
     *
     */
    public class SearcheResponse {

        /**
         * 图片个数多张
         */
        public static final int IMAGS = 1;
        /**
         * 小图展示
         */
        public static final int SMALL_IMAG = 2;
        /**
         * 大图展示
         */
        public static final int BIG_IMAG = 3;

        /**
         * Every getter and tracking call reads this record; its search field is non-null because
         * parseData filters out the rest.
         */
        private Ad adInfo;


        private AdText adTitle;
        private AdText adSub_title;
        private AdText adSource;
        private AdImage adImage;

        /**
         * Set by the proxy setters and cleared by recordImpression; while set they tell
         * recordImpression that the caller already rendered that content.
         */
        private BindDataProxy<View, String> titleBindDataProxy;
        private BindDataProxy<View[], String[]> imagsBindDataProxy;


        SearcheResponse(Ad ad) {
            adInfo = ad;
            adTitle = new AdText(ad.search.title);
            adSub_title = new AdText(ad.search.sub_title);
            adImage = new AdImage(ad.search.imgurl);
            String sourceText = "";
            // ad_identify picks the source label: 2 gives "广告", 3 gives "推广", any other value
            // leaves it empty.
            if(ad.ad_identify == 2){
                sourceText = "广告";
            }else if(ad.ad_identify == 3){
                sourceText = "推广";
            }
            adSource = new AdText(sourceText);
        }

        /**
         * 绑定标题,没有调用setTitlBindDataProxy时,调用此方法
         *
         * @param viewId
         */
        public void bindingTitle(int viewId) {
            adTitle.textViewId = viewId;
        }

        /**
         * 绑定副标题
         *
         * @param viewId
         */
        public void bindingSub_title(int viewId) {
            adSub_title.textViewId = viewId;
        }

        /**
         * 绑定广告来源
         *
         * @param viewId
         */
        public void bindingSource(int viewId) {
            adSource.textViewId = viewId;
        }

        /**
         * 绑定图片,数目和 setImagsBindDataProxy一样,不需要调用setImagsBindDataProxy,则使用此方法
         *
         * @param viewId
         */
        public void bindingImgUrl(int... viewId) {
            // Replaces any ids set earlier, including ones collected by setImagsBindDataProxy; ids
            // pair with image URLs by position.
            adImage.imageViewIds = viewId;
        }


        public String getTitle() {
            return adTitle.text;
        }

        public String getSubTitle() {
            return adSub_title.text;
        }

        public String getSource() {
            return adSource.text;
        }

        String getAdUUid() {
            return adInfo.adUUID;
        }

        public int getType() {
            return adInfo.search.type;
        }

        public int getW() {
            return adInfo.w;
        }

        public int getH() {
            return adInfo.h;
        }

        public String getDownloadAppName() {
            return adInfo.app_name;
        }

        /**
         * 数据绑定代理
         *
         * @param imagsBindDataProxy 绑定图片与view
         */
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> imagsBindDataProxy) {
            this.imagsBindDataProxy = imagsBindDataProxy;
            // The proxy is called at once with the image URLs and must return the views it filled;
            // a null or empty result throws, and each view's id is kept so recordImpression can
            // check those views exist.
            View[] vs = imagsBindDataProxy.BindData(adImage.imageUrls);
            if (vs == null || vs.length <= 0)
                throw new RuntimeException("绑定视图不存在");
            int[] ids = new int[vs.length];
            for (int i = 0; i < vs.length; i++) {
                ids[i] = vs[i].getId();
            }
            adImage.imageViewIds = ids;
        }


        /**
         * 数据绑定代理
         *
         * @param titleProxy 绑定标题与view
         */
        public void setTitlBindDataProxy(BindDataProxy<View, String> titleProxy) {
            this.titleBindDataProxy = titleProxy;
            // The proxy receives the title text and must return a non-null view; its id replaces
            // any id from bindingTitle.
            View tt = titleBindDataProxy.BindData(adTitle.text);
            adTitle.textViewId = tt.getId();
        }

        /**
         * 必须调用，为渲染之前调用！！否则无法统计！！
         */
        public void recordImpression(View view) {
            // With a proxy the title is already rendered, so the proxy is only cleared; a later
            // recordImpression then fills the title by id.
            if (titleBindDataProxy == null) {
                adTitle.setValue(view, false);
            } else
                titleBindDataProxy = null;

            if (imagsBindDataProxy == null) {
                adImage.setValue(view);
            } else {
                // Proxy-drawn images are not reloaded, only checked: each collected id must
                // resolve under view or checkSubView throws.
                for (int i : adImage.imageViewIds) {
                    checkSubView(view, i);
                }
                imagsBindDataProxy = null;
            }

            // Optional fields are filled only when bound (and, for the subtitle, non-empty), so
            // unbound ones are skipped rather than cleared.
            if (!TextUtils.isEmpty(adSub_title.text) && adSub_title.textViewId != 0) {
                adSub_title.setValue(view, false);
            }

            if (adSource.textViewId != 0) {
                adSource.setValue(view, false);
            }
            // Makes the coverage check run once per response however often recordImpression is
            // called; isShow also gates the click methods.
            if (!isShow) {
                submitCheckViewTask(view, adInfo);
                isShow = true;
            }
        }

        /**
         * recordImpression渲染图片个数
         */
        void checkSubView(View view, int i) {
            View v = view.findViewById(i);
            if (v == null) {
                throw new RuntimeException("数据和视图不匹配");
            }
        }

        private boolean isShow;

        private void submitCheckViewTask(final View findView, final Ad adInfo) {
            Utils.runInMainThread(new Runnable() {

                // Per-task state: time is fixed when the task is created and checktime counts
                // runs, so every reposted run measures from the same start.
                long time = System.currentTimeMillis();
                int checktime = 0;

                @Override
                public void run() {

                    if (checktime != 0 && !SearcheResponse.this.isShow) {
                        String err = "广告展现失败,aduid:" + getAdUUid();
                        onAdError(err, -5);
                    } else {
                        checktime++;
                        // While the view is reported covered at 0.5 the task reposts itself every
                        // 500 ms; once 3000 ms have passed it stores the ad's imperrors in
                        // mErrImpUrl and reports -5, so a view covered from the start fails on
                        // about the seventh run.
                        if (isViewCovered(findView, 0.5f)) {
                            if ((System.currentTimeMillis() - time) >= 3000) {
                                String err = "广告没有展现成功,aduid:" + getAdUUid();
                                mErrImpUrl = adInfo.imperrors;
                                onAdError(err, -5);
                                return;
                            }
                            Utils.postDelayed(this, 500);
                        } else {
                            // Finding the view uncovered ends the loop and reports the impression
                            // tracker with type 0; handleClick uses type 1 for clicks.
                            mAdController.reportTracker(adInfo, 0);
                        }
                    }

                }
            });

        }


        /**
         * 广告点击
         */
        public void handleClick(View adView) {
            // Clicks before the first recordImpression, or on a view reported covered at 0.5, are
            // ignored; in monkey test mode the view is removed after the click.
            if (isShow && !isViewCovered(adView, 0.5f)) {
                mAdController.clickAd(adInfo);
                //上报点击
                mAdController.reportTracker(adInfo, 1);

                if (SDKInfo.isMonkeyTest) {
                    Utils.removeSelf(adView);
                }
            }
        }


        /**
         * 用于下载类广告
         */
        public void downloadClick(View adView) {
            LogUtils.i("&&&&downloadClick:");
            // Same guards as handleClick, but the ad goes to the controller's download handling
            // and no tracker is reported here.
            if (isShow && !isViewCovered(adView, 0.5f)) {
                LogUtils.i("&&&&clickAdDownload:");
                mAdController.clickAdDownload(adInfo);

                if (SDKInfo.isMonkeyTest) {
                    Utils.removeSelf(adView);
                }
            }
        }
        public void closeClick(View adView, int closeType, String closeStr) {
            LogUtils.i("&&&&downloadClick:");
            if (isShow && !isViewCovered(adView, 0.5f)) {
                LogUtils.i("&&&&clickAdDownload:");
                mAdController.clickAdClos(adInfo,closeType,closeStr);

                if (SDKInfo.isMonkeyTest) {
                    Utils.removeSelf(adView);
                }
            }
        }

        public boolean isDownloadApp() {
            return adInfo.interaction_type == 2;
        }


        public void loadImage(View imageView, String url) {
            Bitmap bitmap = null;
            try {
                // A missing or non-Bitmap tag is ignored; an earlier bitmap in the tag is recycled
                // before the new load.
                bitmap = (Bitmap) imageView.getTag(Config.TAG_BITMAP_KEY);
            } catch (Exception e) {
            }
            if (bitmap != null) {
                bitmap.recycle();
            }

            // Removing before adding keeps the shared detach listener registered at most once per
            // view across repeated loads.
            imageView.removeOnAttachStateChangeListener(NativeAd.BITMAP_DETACH_LISTENER);
            imageView.addOnAttachStateChangeListener(NativeAd.BITMAP_DETACH_LISTENER);


            // Only http and https URLs start a load; anything else leaves the view without its
            // recycled bitmap.
            if (imageView != null && !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                mAdController.loadImage(imageView, url);
            }
        }

        class AdText {

            private String text;
            private int textViewId;

            AdText(String text) {
                this.text = text;
            }

            /**
             * Empty text hides the view with INVISIBLE, keeping its layout space; a missing view
             * throws only when checkErr is true, and every call in this class passes false.
             */
            void setValue(View view, boolean checkErr) {
                TextView title = (TextView) view.findViewById(textViewId);
                if (title != null) {
                    if (!TextUtils.isEmpty(text)) {
                        title.setText(text);
                        title.setVisibility(View.VISIBLE);
                    } else {
                        title.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (checkErr) {
                        throw new RuntimeException("数据和视图不匹配");
                    }
                }

            }
        }

        class AdImage {
            private String[] imageUrls;
            private int[] imageViewIds = {};

            AdImage(String[] imageUrls) {
                this.imageUrls = imageUrls;
            }

            public void setValue(View view) {
                if (imageUrls != null && imageUrls.length > 0) {
                    // Pairs URLs and ids by position and stops at the shorter array, so three URLs
                    // with two ids load two images; the empty default id array loads nothing.
                    for (int i = 0; i < imageUrls.length && i < imageViewIds.length; i++) {
                        final View v = view.findViewById(imageViewIds[i]);
                        Bitmap bitmap = null;
                        try {
                            bitmap = (Bitmap) v.getTag(Config.TAG_BITMAP_KEY);
                        } catch (Exception e) {
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // A missing view makes getTag above throw inside the try, which is
                        // swallowed, and then this check throws.
                        if (v == null) {
                            throw new RuntimeException("数据和视图不匹配");
                        }
                        v.removeOnAttachStateChangeListener(NativeAd.BITMAP_DETACH_LISTENER);
                        v.addOnAttachStateChangeListener(NativeAd.BITMAP_DETACH_LISTENER);
                        mAdController.loadImage(v, imageUrls[i]);
                    }
                }

            }
        }


    }


    /**
     * Caller-supplied renderer: it receives the ad data, fills its own views and returns them so
     * their ids can be recorded.
     */
    public interface BindDataProxy<T, D> {
        T BindData(D d);
    }

}
