/*
 * Shows an ad landing page full screen in an AlertDialog whose content is the web view of a
 * BrowserPagNative. Page load start and finish, close clicks, and the dialog's key and dismiss
 * callbacks all arrive here and are forwarded to a ClickAdStateChangListener as integer states.
 * When the ad's ctop is 1, click tracks are reported once, at the first page load start. The
 * context is held weakly; if it is gone at construction, no dialog is built and load shows
 * nothing.
 */
package com.zendalia.ssp.base.core.view.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.report.track.ReportTrackerManager;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.LogUtils;

import java.lang.ref.WeakReference;

public class BrowserDialog implements BrowserPagNative.BrowserPageStateListener,
        DialogInterface.OnKeyListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private WeakReference<Context> mContextWeak;
    private Ad mAd;
    private AlertDialog dialog;
    private BrowserPagNative pagNative;
    private ClickAdStateChangListener listener;

    public BrowserDialog(WeakReference<Context> context, Ad ad) {
        mContextWeak = context;
        this.mAd = ad;
        init();
    }

    /**
     * Listeners are attached before anything is shown, and FEATURE_NO_TITLE is requested here
     * because it must precede the setContentView call that load makes later.
     */
    private void init() {
        try {
            if (mContextWeak.get() == null)
                return;
            pagNative = new BrowserPagNative(mContextWeak.get(), this);
            pagNative.setAdInfo(mAd);
            dialog = new AlertDialog.Builder(mContextWeak.get(),
                    AlertDialog.THEME_TRADITIONAL).create();
            dialog.setOnKeyListener(this);
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(final String url, boolean isLockScreen) {
        if (listener != null) {
            // State 5 is sent on every call, even when nothing is shown afterwards.
            listener.onClickAdStateChang(5);
        }
        if (mContextWeak.get() != null && mContextWeak.get() instanceof Activity) {
            if (((Activity) mContextWeak.get()).isFinishing()) {
                return;
            }
        }
        // Calls while the dialog is already showing, or when init built no dialog, do nothing
        // further.
        if (dialog != null && !dialog.isShowing()) {
            final Window window = dialog.getWindow();
            if (window == null) {
                LogUtils.e("window == null");
                return;
            }
            if (isLockScreen) {
                // The window type must be set before show() adds the window; this type lets the
                // page appear above other windows such as the lock screen.
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            if (listener != null) {
                listener.onClickAdStateChang(1);
            }
            dialog.show();
            // The size is set after show(), once the dialog has set up its window, so that the
            // page fills the screen.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
            layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
            window.setAttributes(layoutParams);
            if (pagNative.getWebPage() == null) {
                return;
            }
            dialog.setContentView(pagNative.getWebPage(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // AlertDialog sets these flags when its content has no text field; clearing them lets
            // inputs in the web page take focus and the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            pagNative.loadUrl(url);
        }
    }

    /**
     * 设置广告状态监听
     *
     * @param listener
     */
    public void setWebPagListener(ClickAdStateChangListener listener) {
        this.listener = listener;
    }

    /**
     * 设置广告分享点击监听
     *
     * @param l
     */
    public void setonShareClickListener(AdShareClickListener l) {
        pagNative.setAdShareClickListener(l);
    }

    @Override
    public void onWebStartLoad() {
        if (listener != null) {
            listener.onClickAdStateChang(3);
        }
        if (1 == mAd.ctop) {
            // The flag is set before reporting, so later load starts for the same Ad, e.g.
            // redirects, never send the click tracks again.
            if (!mAd.isSubmitClkTrk) {
                LogUtils.i("web 页开始加载   页面开始加载发送点击监播");
                mAd.isSubmitClkTrk = true;
                ReportTrackerManager.getInstance().reportTrack(mAd.getTracks(1), mAd.soft_src);
            }
        }
    }

    @Override
    public void onWebLoadFinish() {
        if (listener != null) {
            listener.onClickAdStateChang(4);
        }
    }

    @Override
    public void onCloseBtnClick() {
        if (dialog != null && dialog.isShowing()) {
            // Dismissing triggers onDismiss, which sends state 2 and tears down the page.
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onClickAdStateChang(2);
        }
        // This runs on any dismissal, not only after the close button, so the web views are
        // released every time.
        pagNative.removeAllView();
        pagNative.destroy();
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Back on key-up goes to the page history; if goBack returns false, the event is not
            // consumed and the dialog's default back handling runs.
            return pagNative.goBack();
        }
        return false;
    }

}
