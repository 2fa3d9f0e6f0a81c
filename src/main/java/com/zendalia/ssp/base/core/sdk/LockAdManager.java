/*
 * Drives a lock-screen ad for one slot id. doStart registers a receiver for screen-on and
 * connectivity broadcasts and creates the LockScreenAd. Each matching broadcast posts message 0 to
 * a private HandlerThread, whose callback checks the network and, unless the net type is 0, asks
 * the ad to load with the stored listener. adShow, adClick and getAd forward to that ad, and
 * destroy unregisters the receiver and stops the thread.
 */
package com.zendalia.ssp.base.core.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.sdk.inf.AdInfFactory;
import com.zendalia.ssp.sdk.inf.LockScreenAd;
import com.zendalia.ssp.sdk.inf.LockScreenAdListener;

import java.util.Map;

public class LockAdManager {

    private Context mContext;
    private LockScreenAd mLockScreenAd;
    private LockScreenAdListener mListener;
    private String mAdSlotId;

    private BroadcastReceiver mReceiver;
    private Handler mHandler;
    private static final String TAG = "NuController";

    private int mRequestNetType = 1; // 0 不请求广告

    public LockAdManager(Context context) {

        mContext = context;

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Exceptions from doReceive are caught and dropped, so they do not propagate out
                // of onReceive.
                try {
                    doReceive(intent);
                } catch (Exception e) {
                }
            }
        };

        HandlerThread thread = new HandlerThread("handler_thread_ssp_ad");
        thread.start();
        mHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                checkRefreshStatus();
                return true;
            }
        });

    }

    public void reStart() {
        // Reuses the listener, slot id and net type kept from the last doStart and does nothing if
        // none were stored. The mIsStart guard in doStart still applies.
        if (mListener != null && !TextUtils.isEmpty(mAdSlotId))
            doStart(mListener, mAdSlotId, mRequestNetType, true);
    }

    private void doStart(LockScreenAdListener listener, String adSlotId, int netType, boolean isRestart) {
        // Repeated starts return here, so the receivers are registered and the ad is created only
        // once while mIsStart stays true.
        if (mIsStart) {
            LogUtils.d("Has already started!");
            return;
        }
        // The receivers are registered before the ad exists, so a check that runs before
        // mLockScreenAd is assigned finds it null and requests nothing.
        registerNetReceiver();
        registerScreenOnReceiver();
        mListener = listener;

        mIsStart = true;
        mAdSlotId = adSlotId;
        mRequestNetType = netType;
        AdInfFactory adInfFactory = AdInfFactory.getInstance();
        LogUtils.i("---this:"+this.getClass().getClassLoader());
        mLockScreenAd = adInfFactory.createLockScreenAd(adSlotId);
        mLockScreenAd.setContext(mContext);
        mLockScreenAd.setNetType(netType);
        LogUtils.i("---start succ");


    }

    public void setRequestNetType(int netType) {
        LogUtils.d("mLockAdManager  setmNetType  netType:" + netType);
        // The value is stored for later checks and is also pushed to the ad right away if the ad
        // already exists.
        this.mRequestNetType = netType;
        if (mLockScreenAd != null) {
            mLockScreenAd.setNetType(netType);
        }
    }

    public void doStart(LockScreenAdListener listener, String adSlotId, int netType) {
        doStart(listener, adSlotId, netType, false);
    }

    private void doReceive(Intent intent) {
        LogUtils.i("---doReceive:" + intent);
        String action = intent.getAction();
        LogUtils.i("---doReceive action:" + action);
        if (Intent.ACTION_SCREEN_ON.equals(action)
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            handlerCheckRefreshStatus();
        }
    }

    /**
     * 请求广告
     */
    private void checkRefreshStatus() {
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            LogUtils.i("---checkRefresh no network");
            return;
        }
        if (mLockScreenAd != null) {
            // The context and net type are reapplied on every check, so a setRequestNetType call
            // made since the last check takes effect.
            mLockScreenAd.setContext(mContext);
            mLockScreenAd.setNetType(mRequestNetType);
            LogUtils.i("mRequestNetType:" + mRequestNetType);

            if (mRequestNetType != 0) {
                mLockScreenAd.requestAd(mListener);
            }
        }
    }

    private void handlerCheckRefreshStatus() {
        // Removing any pending message first merges bursts, so a screen-on and a connectivity
        // change that both arrive before the handler runs lead to one check.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    private void registerScreenOnReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mReceiver, localIntentFilter);
    }

    private void registerNetReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, localIntentFilter);
    }

    public void setExtend(Map<String, Object> extendMap) {
    }

    public void setSessionId(String sessionId) {
    }

    public void destroy() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which this catch absorbs when destroy runs before doStart.
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Quitting the looper ends the handler thread, and messages posted after that are not
        // handled.
        mHandler.getLooper().quit();
    }

    public boolean mIsStart;

    public void adShow() {
        // This requires doStart first. Before it, mLockScreenAd is null and these forwarding calls
        // throw NullPointerException.
        mLockScreenAd.adShow();
    }

    public void adClick(View view) {
        mLockScreenAd.handleClick(view);
    }

    public LockScreenAd.LockScreenResponse getAd() {
        return mLockScreenAd.getAd();
    }
}
