/*
 * Public contract for a search-result ad. A caller requests ads with a listener, may set a session
 * id and extra key/value data, and frees the ad when done. Each returned response exposes text,
 * size and download details, can bind data into views, records impressions and routes clicks.
 */
package com.zendalia.ssp.sdk.inf;

import android.view.View;

import java.util.Map;

public interface SearchAd {
    void requestAd(SearchAdListener listener);

    void free();

    void setSessionId(String session_id);

    void setExtend(Map<String, Object> map);

    Object getOrigin();

    interface SearcheResponse {
        int IMAGS = 1;
        int SMALL_IMAG = 2;
        int BIG_IMAG = 3;

        void bindingTitle(int dataType);

        void bindingSub_title(int dataType);

        void bindingSource(int dataType);

        void bindingImgUrl(int... dataTypes);

        void recordImpression(View moudleView);

        void handleClick(View parent);

        void downloadClick(View parent);

        void closeClick(View v, int code, String msg);

        String getTitle();

        String getSubTitle();

        String getSource();

        int getType();

        int getW();

        int getH();

        String getDownloadAppName();

        boolean isDownloadApp();

        void setTitlBindDataProxy(BindDataProxy<View, String> dataProxy);

        void setImagsBindDataProxy(BindDataProxy<View[], String[]> dataProxy);

        void loadImage(View view, String url);

    }

    /**
     * Turns data of type D into a view or views of type T. The response setters take one proxy for
     * titles (String to View) and one for image sets (String[] to View[]).
     */
    interface BindDataProxy<T, D> {
        T BindData(D d);
    }
}
