/*
 * Holds the state of one ad-driven app download: its URL, save path, sizes, progress state,
 * listeners, notification builder and the tracker strings that the database layer persists and
 * clears. Identity rests on the download URL alone, which matches the download_info primary key,
 * so two items with the same URL are equal and hash alike. The package name is resolved lazily
 * from the downloaded archive by getPackageName(Context) and then cached. Fields are plain mutable
 * values with no synchronization of their own; DownloadDBManager reads them to build row updates
 * and writes empty strings back through the tracker setters.
 */
package com.zendalia.ssp.base.core.download.bean;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

public class DownloadItem {

    /**
     * State codes kept in the file_state column; DownloadDBManager.update writes only STATE_FINISH
     * (5) and STATE_INSTALLED (6) to the row, so the other codes are not written by that update.
     */
    public static final int STATE_DOWNLOADING=1;
    public static final int STATE_WAITING=2;
    public static final int STATE_PAUSE=3;
    public static final int STATE_INTERRUPT=4;//中断
    public static final int STATE_FINISH=5;
    public static final int STATE_INSTALLED=6;
    public static final int STATE_CANCEL=7;
    public static final int STATE_ERROR=8;

    /**
     * Starts as an empty string rather than null, so equals and hashCode work on a fresh item;
     * this URL is the row key for every database update and delete.
     */
    private String downLoadUrl="";
    private String description;
    public Ad adinfo;
    private String savePath;
    private long localFileSize;
    /**
     * Written to the size column by DownloadDBManager.update; localFileSize is not part of that
     * update.
     */
    private long currentFileSize;
    private int currentState;
    private String eTag;
    private String downloadedTracker;
    private String installedTracker;
    private String openTracker;
    private String deepLinkTracker;
    private String clickTracker;
    private String startDownloadTracker;
    private String name;
    /**
     * Evaluates to 86,400,000, read as 24 hours × 60 minutes × 60 seconds × 1000 milliseconds.
     */
    private long expirationTime=24*60*60*1000;//默认有效时间一天
    private DownloadStateListener listener;
    /**
     * Defaults to 2 and is copied into the net_type column on every update.
     */
    private int netType = 2;
    private boolean isGuangdiantong = false;
    private String softSrc = "";

    private String packageName;

    private Notification.Builder builder;

    private String downloadName;
    private String deepLink;

    public String getDeepLinkTracker() {
        return deepLinkTracker;
    }

    /**
     * Persisted to deep_link_tracker by DownloadDBManager.update and reset to an empty string by
     * deleteTracker.
     */
    public void setDeepLinkTracker(String deepLinkTracker) {
        this.deepLinkTracker = deepLinkTracker;
    }
    
    /**
     * Persisted to the deep_link_path column by DownloadDBManager.update.
     */
    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public DownloadStateListener getListener() {
        return listener;
    }

    public void setListener(DownloadStateListener listener) {
        this.listener = listener;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    private String reqId;
    private AdDownLoadListener adDownLoadListener = null;

    //获取PackageName
    public String getPackageName(Context context) {

        // When nothing is cached, parses the archive at savePath and caches the result; with a
        // null context the cached value, possibly null or empty, is returned unchanged. A failed
        // parse yields an empty string, so a later call tries the file again, for example once the
        // download has finished.
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.i("getPackageName is empty:");
            if (context != null) {
                packageName = getPackageName4File(context, savePath);
            }
        }

        LogUtils.i("getPackageName:" + packageName);
        return packageName;
    }

    //赋值PackageName
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getDownloadedTracker() {
        return downloadedTracker;
    }

    public void setDownloadedTracker(String downloadedTracker) {
        this.downloadedTracker = downloadedTracker;
    }

    public String getInstalledTracker() {
        return installedTracker;
    }

    public void setInstalledTracker(String installedTracker) {
        this.installedTracker = installedTracker;
    }


    public String getOpenTracker() {
        return openTracker;
    }

    public void setOpenTracker(String openTracker) {
        this.openTracker = openTracker;
    }

    public String getClickTracker() {
        return clickTracker;
    }

    public void setClickTracker(String clickTracker) {
        this.clickTracker = clickTracker;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Notification.Builder getBuilder() {
        return builder;
    }

    public void setBuilder(Notification.Builder builder) {
        this.builder = builder;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getLocalFileSize() {
        return localFileSize;
    }

    public void setLocalFileSize(long localFileSize) {
        this.localFileSize = localFileSize;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public String toString() {
        // Includes the silent-install and app-store-style fields declared near the end of the
        // class, but not deepLink, reqId, netType or the listeners.
        return "DownloadItem{" +
                "downLoadUrl='" + downLoadUrl + '\'' +
                ", description='" + description + '\'' +
                ", savePath='" + savePath + '\'' +
                ", downloadedTracker='" + downloadedTracker + '\'' +
                ", installedTracker='" + installedTracker + '\'' +
                ", openTracker='" + openTracker + '\'' +
                ", name='" + name + '\'' +
                ", clickTracker='" + clickTracker + '\'' +
                ", expirationTime=" + expirationTime +
                ", packageName='" + packageName + '\'' +
                ", builder=" + builder +
                ", localFileSize=" + localFileSize +
                ", currentFileSize=" + currentFileSize +
                ", currentState=" + currentState +
                ", isGuangdiantong=" + isGuangdiantong +
                ", mToAppStoreDetaileStyle=" + mToAppStoreDetaileStyle +
                ", mIsSilentInstall=" + mIsSilentInstall +
                ", softSrc=" + softSrc +
                ", eTag='" + eTag + '\'' +
                '}';
    }

    //根据文件获取包名
    private String getPackageName4File(Context context, String filePath) {

        // Defaults to empty so that a missing or unparseable archive yields "" rather than null.
        String packageName = "";

        PackageManager pm = context.getPackageManager();
        LogUtils.i("getPackageName4File path:" + filePath);
        // GET_ACTIVITIES requests activity details too, though only applicationInfo.packageName is
        // read; null means the file could not be parsed as a package archive.
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            LogUtils.i("getPackageName4File info not null:");
            packageName = info.applicationInfo.packageName;
        }

        return packageName;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the download URL only, the same key the database rows use; state, sizes
        // and all other fields are ignored.
        if (getDownLoadUrl() != null && obj instanceof DownloadItem){
            String url = ((DownloadItem) obj).getDownLoadUrl();
            return getDownLoadUrl().equals(url);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: hashes the URL, and gives 0 when it is null.
        return getDownLoadUrl() != null ? getDownLoadUrl().hashCode() : 0;
    }

    public String getStartDownloadTracker() {
        return startDownloadTracker;
    }

    public void setStartDownloadTracker(String startDownloadTracker) {
        this.startDownloadTracker = startDownloadTracker;
    }


    public boolean isGuangdiantong() {
        return isGuangdiantong;
    }

    public void setGuangdiantong(boolean guangdiantong) {
        isGuangdiantong = guangdiantong;
    }

    public String getSoftSrc() {
        return softSrc;
    }

    public void setSoftSrc(String softSrc) {
        this.softSrc = softSrc;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public AdDownLoadListener getAdDownLoadListener() {
        return adDownLoadListener;
    }

    public void setAdDownLoadListener(AdDownLoadListener adDownLoadListener) {
        this.adDownLoadListener = adDownLoadListener;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }


    /*
     *是否静默安装
     * */
    private boolean mIsSilentInstall = false;
    /**
     * Defaults to empty, with the silent-install flag above defaulting to false; both are plain
     * values that appear in toString.
     */
    private String mToAppStoreDetaileStyle = "";
    public String getmToAppStoreDetaileStyle() {
        return mToAppStoreDetaileStyle;
    }

    public void setmToAppStoreDetaileStyle(String mToAppStoreDetaileStyle) {
        this.mToAppStoreDetaileStyle = mToAppStoreDetaileStyle;
    }

    public boolean ismIsSilentInstall() {
        return mIsSilentInstall;
    }

    public void setmIsSilentInstall(boolean mIsSilentInstall) {
        this.mIsSilentInstall = mIsSilentInstall;
    }


}
