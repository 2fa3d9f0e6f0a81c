/*
 * Shares one registered BroadcastReceiver per intent action among many callbacks, each held by a
 * weak reference. The static action-to-receiver map is changed on the main looper: addCallBack and
 * removeCallBack post their work there when called from another thread, and their Real variants
 * call MainApp.checkThreadValid. A receiver is registered with the application when its action
 * gets its first callback. It is unregistered when its callback list becomes empty, either after a
 * removal or when a broadcast finds every reference cleared.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.storagecleanup.MainApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SystemActionReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemActionReceiver";
    /**
     * Keyed by action only, so a later add for the same action with another scheme joins the
     * existing receiver and filter unchanged.
     */
    private static HashMap<String, SystemActionReceiver> mReceivers = new HashMap<>();
    private ArrayList<WeakReference<CallBack>> mCallBacks = new ArrayList<>();

    public interface CallBack {
        void onReceive(Context context, Intent intent);
    }

    /**
     * An empty action or null callback is ignored. From a background thread the add is only
     * queued, so the callback is not registered yet when this returns.
     */
    public static void addCallBack(String action, String scheme, CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        if (MainApp.isInMainThread()) {
            addCallBackReal(action, scheme, cb);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addCallBackReal(action, scheme, cb);
                }
            });
        }
    }

    /**
     * The scheme only affects the filter when this is the action's first callback.
     */
    private static void addCallBackReal(String action, String scheme, CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        MainApp.checkThreadValid();
        SystemActionReceiver r = mReceivers.get(action);
        if (r == null) {
            r = new SystemActionReceiver();
            IntentFilter filter = new IntentFilter(action);
            if (!TextUtils.isEmpty(scheme)) {
                filter.addDataScheme(scheme);
            }
            MainApp.getApplication().registerReceiver(r, filter);
            mReceivers.put(action, r);
        }
        // Adding the same callback twice makes two entries, so it is called twice per broadcast;
        // removal drops both.
        r.mCallBacks.add(new WeakReference<CallBack>(cb));
    }

    public static void removeCallBack(String action, CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        if (MainApp.isInMainThread()) {
            removeCallBackReal(action, cb);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeCallBackReal(action, cb);
                }
            });
        }
    }

    /**
     * Removes every entry matching cb and every cleared reference, stepping i back after each
     * removal so the element shifted into slot i is still checked.
     */
    private static void removeCallBackReal(String action, CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        MainApp.checkThreadValid();
        SystemActionReceiver r = mReceivers.get(action);
        if (r != null) {
            for (int i = 0; i < r.mCallBacks.size(); i++) {
                CallBack internalCb = r.mCallBacks.get(i).get();
                if (internalCb == null || internalCb == cb) {
                    r.mCallBacks.remove(i);
                    i--;
                }
            }
            checkReceiver(action);
        }
    }

    /**
     * A failed unregister is printed and skipped so the remaining receivers are still
     * unregistered; clearing the map drops each receiver and its callback list.
     */
    public static void removeAllCallBack() {
        MainApp.checkThreadValid();
        for (String key : mReceivers.keySet()) {
            try {
                MainApp.getApplication().unregisterReceiver(mReceivers.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mReceivers.clear();
    }

    private static void checkReceiver(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        SystemActionReceiver r = mReceivers.get(action);
        // Unregisters and forgets the receiver once no callbacks remain, so the next add for this
        // action registers a fresh one.
        if (r != null && r.mCallBacks.size() <= 0) {
            MainApp.getApplication().unregisterReceiver(r);
            mReceivers.remove(action);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive start");
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.e(TAG, "action is Empty");
            return;
        }
        // Ignores broadcasts delivered to an instance that is no longer the one mapped for this
        // action, such as after removeAllCallBack.
        if (mReceivers.get(action) != this) {
            Log.e(TAG, "mReceivers.get(action) != this");
            return;
        }
        // Collects the live callbacks into a separate list first and prunes cleared references, so
        // a callback that adds or removes during dispatch changes mCallBacks but not the loop
        // below.
        ArrayList<CallBack> tmpCallBacks = new ArrayList<>();
        for (int i = 0; i < mCallBacks.size(); i++) {
            CallBack cb = mCallBacks.get(i).get();
            if (cb != null) {
                tmpCallBacks.add(cb);
            } else {
                mCallBacks.remove(i);
                i--;
            }
        }

        for (CallBack cb : tmpCallBacks) {
            Log.i(TAG, "cb:" + cb + "start");
            cb.onReceive(context, intent);
            Log.i(TAG, "cb:" + cb + "end");
        }
        // If every reference had been cleared, the receiver unregisters itself.
        if (tmpCallBacks.size() <= 0) {
            checkReceiver(action);
        }
        Log.i(TAG, "onReceive end");
    }
}
