/*
 * Activity whose only job is to ask, through a system AlertDialog, whether to download the current
 * ad's app over a non-Wi-Fi connection. It takes the Ad from the DownLoadManager singleton and
 * closes itself at once if none is set. Confirming reports a click when the ad's ctop is 3, turns
 * the Ad's URL, name and tracker lists into a DownloadItem, and hands that item to the manager for
 * a download with progress shown. Cancelling, backing out and confirming all finish the activity,
 * and reportTracker uses flags on the Ad so display and click reports are sent once per Ad object.
 */
package com.zendalia.ssp.base.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class DownloadDialogActivity extends Activity {

    Handler mHandler;

    Ad mAdInfo;

    /**
     * The activity is handed to DownLoadManager.getInstance wrapped in this weak reference.
     */
    WeakReference<Context> mContextWeak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContextWeak = new WeakReference<>((Context) this);
        // Reads the manager's shared mAdInfo, so whoever starts this activity must set it first;
        // otherwise the activity finishes immediately.
        mAdInfo = DownLoadManager.getInstance(mContextWeak).mAdInfo;

        if (mAdInfo == null) {
            finish();
            return;
        }

        String msg;
        // The do/while(false) works as a block that can be broken out of: a known non-zero size
        // breaks out with the sized message, and every other case falls through to the plain one.
        do {
            if (mAdInfo.apk != null) {
                long size = mAdInfo.apk.size;
                if (size != 0) {
                    // The size is divided by 1024 twice and shown with two decimals, e.g. 15728640
                    // gives "15.00"; String.format uses the default locale, so the decimal
                    // separator can be a comma.
                    msg = "是否在非wifi环境下载, 将消耗流量大小为" + String.format("%.2f", size / 1024. / 1024.) + "MB？";
                    break;
                }
            }
            msg = "是否在非wifi环境下载？";
        } while (false);

        AlertDialog build = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The guard avoids calling finish again while the activity is already
                            // ending, and any exception is swallowed so closing the dialog cannot
                            // crash; isDestroyed needs API 17.
                            if (!isFinishing() && !isDestroyed()) {
                                finish();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download is queued before finishing, with no caller listener, so its
                        // callbacks only log.
                        downLoadApp(mAdInfo, null);
                        try {
                            if (!isFinishing() && !isDestroyed()) {
                                finish();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (!isFinishing() && !isDestroyed()) {
                                finish();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                })
                .create();

        if (build == null) return;

        if (!build.isShowing()) {
            build.show();
        }
    }


    public void loopPage(View view) {
        int id = view.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void downLoadApp(Ad adInfo, DownloadStateListener listener) {
        // ctop为3时上报点击
        if (adInfo.ctop == 3) {
            reportTracker(adInfo, 1);

        }
        DownloadItem downloadItem = createDownloadItem(adInfo, listener);
        DownLoadManager manager = DownLoadManager.getInstance(mContextWeak);
        manager.downloadWithShow(downloadItem); // 显示进度通知的下载
    }

    /**
     * Synchronized on the activity, so two concurrent calls for the same Ad cannot both pass the
     * flag check. Types 0 (display) and 1 (click) are sent at most once per Ad through isSubDisTrk
     * and isSubmitClkTrk; any other type skips the switch and is reported every time. A null Ad
     * does nothing.
     */
    public synchronized void reportTracker(Ad adInfo, int trackType) {
        if (null == adInfo) {
            return;
        }
        switch (trackType) {
            case 0: {
                if (!adInfo.isSubDisTrk) {
                    adInfo.isSubDisTrk = true;
                    LogUtils.i("广告展示:" + LogUtils.formatDate(System.currentTimeMillis()));
                } else {
                    return;
                }
                break;
            }
            case 1: {
                if (!adInfo.isSubmitClkTrk) {
                    adInfo.isSubmitClkTrk = true;
                    LogUtils.i("广告点击:" + LogUtils.formatDate(System.currentTimeMillis()));
                } else {
                    return;
                }
                break;
            }
        }
        ReportTrackerManager.getInstance().reportTrack(trackType, null,
                adInfo.getTracks(trackType), adInfo.soft_src);
    }

    /**
     * 创建下载相关参数
     */
    private DownloadItem createDownloadItem(Ad adInfo, final DownloadStateListener listener) {
        DownloadItem item = new DownloadItem();
        if (!TextUtils.isEmpty(adInfo.app_name)) {
            item.setName(adInfo.app_name);
        } else {
            // Without an app name, the name falls back to the MD5 of the download URL, cut to 16
            // characters when the digest has 17 or more, e.g. a 32-character digest becomes its
            // first 16; shorter or empty results are used as they are.
            String md5 = KeyUtil.getMD5(adInfo.dl_url);
            if (!TextUtils.isEmpty(md5) && md5.length() >= 17) {
                md5 = md5.substring(0, 16);
            }
            item.setName(md5);
        }
        item.setDownLoadUrl(adInfo.dl_url);
        item.setDeepLink(adInfo.clkurl);

        item.setDownloadName(adInfo.downloadName);
        // Each tracker list is turned into one string by Arrays.toString, e.g. two URLs give "[u1,
        // u2]" and an empty list gives "[]".
        item.setDownloadedTracker(Arrays.toString(adInfo.getTracks(3).toArray())); // 下载完成上报
        item.setInstalledTracker(Arrays.toString(adInfo.getTracks(4).toArray())); // 安装完成上报
        item.setOpenTracker(Arrays.toString(adInfo.getTracks(5).toArray())); // 打开
        item.setStartDownloadTracker(Arrays.toString(adInfo.getTracks(2).toArray())); // 开始下载上报
        item.setDeepLinkTracker(Arrays.toString(adInfo.getTracks(6).toArray())); // deepLink上报
        item.setAdDownLoadListener(adInfo.adDownLoadListener);
        item.setReqId(adInfo.request_id); // 请求标识
        // Only the exact source strings "guangdiantong" and "adhub" change the item; any other
        // source sets neither the flag nor softSrc.
        if (adInfo.soft_src != null && adInfo.soft_src.equals("guangdiantong")) {
            item.setGuangdiantong(true); // 是否广点通下载
        } else if (adInfo.soft_src != null && adInfo.soft_src.equals("adhub")) {
            // adhub广告
            item.setSoftSrc(adInfo.soft_src);
        }
        if (adInfo.ctop == 4) {// ctop为4时带上点击监测
            item.setClickTracker(Arrays.toString(adInfo.getTracks(1).toArray())); // 点击监测上报
        }

        // This wrapper logs events but forwards only start, downloaded and installed to the
        // caller's listener when one is given; progress, errors and opens stop here.
        item.setListener(new DownloadStateListener() {
            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onDownloadError(DownloadItem item, int errorCode, String msg) {
                LogUtils.i("onDownloadError:" + msg);
            }

            @Override
            public void onDownloadStart(DownloadItem item) {
                LogUtils.i("onDownloadStart:");
                if (listener != null) {
                    listener.onDownloadStart(item);
                }
            }

            @Override
            public void onDownloaded(DownloadItem item) {
                LogUtils.i("onDownloadStart:");
                if (listener != null) {
                    listener.onDownloaded(item);
                }
            }

            @Override
            public void onOpened(DownloadItem item) {
                LogUtils.i("onOpened:");
            }

            @Override
            public void onInstalled(DownloadItem item) {
                LogUtils.i("onInstalled:");
                if (listener != null) {
                    listener.onInstalled(item);
                }
            }
        });
        return item;
    }
}
