/*
 * Holds a process-wide download manager singleton with a weakly held Context. downloadWithShow
 * hands an item to the short thread pool from ThreadManager. There, asyncDownload runs under the
 * instance lock, so queued items are processed one at a time. pauseDownload marks an item as
 * paused by setting its state.
 */
package com.zendalia.ssp.base.core.download;

import android.content.Context;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.InstallAppUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownLoadManager {

    /**
     * Static and weak, so the manager does not keep the Context alive; every getInstance call
     * replaces it.
     */
    protected static WeakReference<Context> mContextWeak;
    public static boolean sIsFromSDK = false;
    private ArrayList<DownloadItem> mItems = new ArrayList<DownloadItem>();
    public Ad mAdInfo;
    InstallAppUtil mInstallUtil = new InstallAppUtil();
    /**
     * Formats with at most two decimals and no trailing zeros: 3.14159 gives '3.14' and 2.0 gives
     * '2'.
     */
    private DecimalFormat fileDecimalFormat = new DecimalFormat("#0.##");
    private static DownLoadManager manager = null;
    private DownLoadManager() {
    }

    public void init(boolean isFromSdk) {

    }

    public static synchronized DownLoadManager getInstance(
            WeakReference<Context> weak) {
        // Assigned before the null check, so each caller's context replaces the previous one even
        // when the singleton already exists.
        mContextWeak = weak;
        LogUtils.i("DownLoadManager mContextWeak:" + mContextWeak);

        if (manager == null) {
            manager = new DownLoadManager();
        }
        return manager;
    }

    public void downloadWithShow(final DownloadItem item) {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                asyncDownload(item);
            }
        });
    }

    /**
     * synchronized, so tasks that downloadWithShow posts on several pool threads run one after
     * another on this instance.
     */
    private synchronized void asyncDownload(DownloadItem item) {
    }

    private void start(DownloadItem item) {
        LogUtils.i("downloadWithShow item.getCurrentState():"
                + item.getCurrentState());
    }

    private synchronized void setNotificationBuilder(DownloadItem item) {

    }

    private void removeNotification(int notificationid) {

    }


    public DownloadItem getDownloadItem(String url) {

        return null;
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(DownloadItem item) {
        // A null item is ignored rather than causing a failure.
        if (item == null)
            return;
        item.setCurrentState(DownloadItem.STATE_PAUSE);
    }

    public boolean isAppInstalled(String pakageName) {
        return false;
    }

    public void cancelDownload(DownloadItem item) {

    }

    public void installedApp(String pakageName) {
    }

    public void installApp(DownloadItem item) {
        LogUtils.d("installApp");
    }


    public void slientInstall(DownloadItem item, File file) {

    }

    public void normalInstall(DownloadItem item, File file) {

    }

    private void openApp(DownloadItem item) {
        LogUtils.w("应用启动失败");
    }

    private void modifyFrom() {

    }

    public void download(final DownloadItem item) {
    }

    public void sendOpenTrackers(String urlString, String event) {
    }



    private void onDownloadState(DownloadItem item, String fpath) {
    }

    private void onDownloadState(String md5, String httpError) throws Exception {

    }

}
