/*
 * Seven reports for one externally sourced ad: show, click, detail show, download start and end,
 * install and activate. Each takes the app bundle, report URLs, a local flag and a material id.
 * Unlike the interfaces above it, it carries no ad object, so every call must pass all the URLs
 * itself.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

/** Reports for an ad the host got elsewhere, by its bundle and its report URLs. */
public interface CommonChageAd {
    void onAppStartDownload(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
            String mAdMatreiralID);

    void onAdShow(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
            String mAdMatreiralID);

    void onAdClick(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
            String mAdMatreiralID);

    void onAdDetailShow(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
            String mAdMatreiralID);

    void onAppDownloadComplete(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
            String mAdMatreiralID);

    /**
     * Unlike the other six this one takes no url, and adds exchangeIds after thirdpartUrl, so
     * arguments shift one place against the other methods.
     */
    void onAppInstallComplete(String bundle, String baiduClickUrl, String thirdpartUrl, String exchangeIds,
            int adislocal, String mAdMatreiralID);

    void onActivate(String bundle, String url, String baiduClickUrl, String thirdpartUrl, int adislocal,
            String mAdMatreiralID);
}
