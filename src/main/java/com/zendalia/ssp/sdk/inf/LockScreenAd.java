/*
 * Declares a lock-screen ad: a request whose result comes through a listener, the response type it
 * yields, and calls for showing, click handling and freeing, plus context, network type, session
 * and extension settings. The nested response exposes the creative's titles, source, request id,
 * image address and path, type, display size, interaction type and click address.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface LockScreenAd {

    /**
     * A read-only view of one ad's content as seen through this package's types.
     */
    public interface LockScreenResponse {
        public String getTitle();
        public String getSubTitle();
		public String getSource();
		public String getRequestId();
        public String getImgUrl();
        public String getImgPath();
		public int getType();
		//展示宽度
		public int getW();
		//展示高度
		public int getH();

        /**
         * 获取自定义交互转化类型
         */
        public int getInteractionType();

        /**
         * 获取锁屏点击时的点击地址
         */
        public String getClickUrl();


    }

    public void requestAd(LockScreenAdListener listener);


    public void handleClick(View view);

	/**
	 * 自定义点击区域
	 */
    public void subClick(View view);

    public void adShow();

    public LockScreenResponse getAd();

    public void free();
    
    public void setNetType(int adsnettype);

    public void setContext(Context context);

    public void setSessionId(String sessionID);

    public void setExtend(Map<String, Object> extend);
    /**
     * 获取原始广告信息
     *
     * @return 原始广告信息
     */
    public Object getOrigin();
}
