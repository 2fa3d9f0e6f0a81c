/*
 * Declares a native feed ad. The request side takes a session id, result count, app id, package
 * name, install and app-store options and extensions, and results arrive through NativeAdListener.
 * The nested NativeResponse represents one returned ad. It exposes creative text, images, video,
 * logo and download metadata, along with calls to render, record impressions, report clicks,
 * scroll and close events, bind data into views and register interaction containers. BindDataProxy
 * lets callers decide how data becomes views, and the response also exposes a TopOn native ad and
 * its event listener.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.anythink.nativead.api.ATNativeEventListener;

import java.util.List;
import java.util.Map;

public interface NativeAd {
    /***
     * 加载信息流广告
     */
    void requestAd(NativeAdListener listener);

    /**
     * 设置任务的标识ID
     */
    void setSessionId(String sid);

    /**
     * 设置请求得到的广告数量
     */
    void setReqNum(int num);

    /**
     * 设置appid
     */
    void setAppid(String appid);

    /**
     * 设置AppPackage
     */
    void setPkgName(String pkgname);

    /**
     * 在响应了点击事件后是否需要获取到应用安装包下载时的信息
     */
    void setNeedInstallResp(boolean needInstallResp);

    /**
     * 设置是否静默安装
     */
    public void setIsSilentInstall(boolean isSilentInstall);

    /**
     * 设置应用商店详情页样式
     */
    public void setToAppStoreDetailStyle(String style);

    /**
     * 设置扩展字段
     */
    void setExtend(Map<String,Object> adExtend);

    /**
     * 获取原始广告信息
     */
    Object getOrigin();

    /**
     * 释放
     */
    void free();

    /**
     * A generic binder that receives data of type D and returns a result of type T. NativeResponse
     * uses it as string array to view array for images and as string to view for titles.
     */
    public interface BindDataProxy<T, D> {
        public T BindData(D d);
    }

    public interface NativeResponse {

        /**
         * The three image-layout constants have the distinct values 1, 2 and 3.
         */
        int IMAGS = 1;       //图片组
        int SMALL_IMAG = 2;//小图
        int BIG_IMAG = 3;    //大图

        /**
         * 获取广告请求ID
         *
         * @return requestId
         */
        public String getRequestId();

        public String getAppName();

        public String getAppVersion();

        public String getDeveloperName();

        public long getAppSize();

        public String getPrivacyUrl();

        public Map<String, String> getPermissionsMap();

        public String getDesc();

        public String getBrandName();

        public String getIconUrl();

        public String getButtonText();

        public String getTitle();

        public String getSubTitle();

        public String getImageUrl();

        public String getSource();

        public List<String> getMultiPicUrls();

        /**
         * 获取渲染view
         */
        public View getAdView();

        public View getMediaView();


        /**
         * 获取广告类型
         *
         * @return type
         */
        public int getType();

        public int getW();

        public int getH();


        int getImgMode();


         int getInteractionType();

         public String getSspVideoUrl();

         public String getSspVideoSrc();

        public String getSspVideoImgUrl();

        public String getSspVideoTitle();

        public String getSspVideoSubTitle();

        public String getSspVideoUrlMd5();

        public String getAdSource();

        public int getAdSrcBrandType();

        public String getAdNativeSource();

        public String getAdLogoUrl();

        public View getAdLogoView();

        public String getBaiduLogoUrl();

        public boolean isSetDownLoadClick();

        public boolean isDownloadApp();

        public String getDownloadAppBundle();

        public String getDownloadAppName();

        public void renderExpress();

        /**
         * 获取Express渲染view
         */
        public View getExpressAdView();

        public void setActivityForDownloadApp(Activity activity);

        /**
         * There are three impression-recording entry points, each taking the target view. The
         * final on two of the parameters has no effect on callers or on implementations.
         */
        public void recordImpression(final View targetView);

        public void recordImpressionNew(View targetView);

        public void recordImpressionNotCheck(final View targetView);

        public void handleClick(View view, int x, int y, int vwidth, int vheight);

        public void scrollIdle(final ListView listView);

        public void scrollIdle();

        public void closeClick(View relative_layout,int x,String corner);

        public void downloadClick(View relative_layout,int x,int y,int vwidth,int vheight);

        /**
         * 绑定图片URL
         *
         * @param size
         */
        public void bindingImgUrl(int... size);

        public void bindingSource(int type);

        public void bindingTitle(int type);

        public void bindingSub_title(int type);

        /**
         * Installs the image-group binder, which turns a String array into a View array.
         */
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> bindImagsData);

        /**
         * Installs the title binder, which turns one String into one View.
         */
        public void setTitlBindDataProxy(BindDataProxy<View, String> bindTitleData);

        public void loadImage(View imageView, String url);

        public String getSoftSrc();

        /**
         * Registers the main container, the clickable and creative views and an outer container,
         * and delivers interaction callbacks to the given listener.
         */
        public void registerCommonForInteraction(ViewGroup mainContainer, List<View> clickViewList,
                                                 List<View> creativeViewList, View container,
                                                 AdCommonInteractionListener wakeInteractionListener);

        public void recycleImage(View view);

        public void onAdShow();

        public void setCommonAdDownloadListener(AdCommonDownLoadListener listener);

		 /**获取topOn联盟的Ad对象**/
		 com.anythink.nativead.api.NativeAd getTopOnAd();

		 /**
		  * Takes the AnyThink (TopOn) event listener type directly, so implementers depend on that
		  * library, as getTopOnAd already does.
		  */
		 void setNativeEventListener(ATNativeEventListener listener);

	}
}
