/*
 * Builds an in-app browser page entirely in code: a FrameLayout holds a WebView, a hidden white
 * error overlay and a bottom bar with back and share buttons whose images come from app assets.
 * The constructor runs initView, which configures the WebView through initWebView and stacks the
 * three layers. Every click lands in onClick, which switches on the view's string tag to call the
 * state listener, share the current URL, go forward or reload. The Context is held weakly and
 * re-read on each use; loadUrl records curUrl for sharing, and createDownloadItem builds download
 * jobs from the current Ad.
 */
package com.zendalia.ssp.base.core.view.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class BrowserPagNative implements View.OnClickListener {

	/**
	 * Serves as the asset name of the error image and as that image's tag, so a tap on it matches
	 * in onClick and triggers a reload.
	 */
	private static final String ERO_IMAGE = "hj_error";// 加载失败图片名称（同时也是TAG）
	/**
	 * Asset path pattern; each image name fills the slot, so "share" becomes nubia_ad/share.png.
	 */
	private static final String TABEPATH = "nubia_ad/%s.png";// 本地图片路径
	/**
	 * onClick compares view tags against entries 1, 2 and 3 (forward, refresh and close).
	 */
	private static final String[] iconsName = new String[] { "back", "forward", "refesh", "close" };// 按钮名称
	private BrowserPageStateListener pageStateListener;
	/**
	 * Weak, so this page does not keep the Context alive; each use calls get() again, and the
	 * result may be null.
	 */
	private WeakReference<Context> mContextWeakReference;
	/**
	 * curUrl is the text of the default share; curUrl, curTitle and icon all go to a custom share
	 * listener.
	 */
	String curUrl = "";
	String curTitle = "";
	Bitmap icon = null;

	public void setAdInfo(Ad mAd) {
		this.mAd = mAd;
	}

	private Ad mAd;

	/**
	 * Applies settings first, then sets each client only when it is non-null; initView passes null
	 * for both, so the WebView keeps its default clients.
	 */
	private static void initWebView(final Context context, final WebView webView, WebViewClient webViewClient,
									WebChromeClient webChromeClient) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Remote content debugging is switched on only on API 19+ and only when the app's
		// debuggable flag is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21+, compatibility mode lets an HTTPS page load some HTTP subresources
			// instead of blocking all of them.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		/**局部存储权限**/
		webSettings.setDomStorageEnabled(true);
		/**本地访问权限**/
		webSettings.setAllowFileAccess(true);
		// Any exception from these hardening calls is swallowed, so the zoom and client setup
		// below still runs.
		try {
			webSettings.setSavePassword(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		} catch (Exception e) {
		}
		// 动态设置WebView缩放比例
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) webView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Maps screen density to default zoom: 240, 320 (xhigh) and 213 (tv) give FAR, 160 gives
		// MEDIUM and 120 gives CLOSE; any other density keeps the WebView default.
		int densityDpi = metrics.densityDpi;
		if (densityDpi == 240) { // 240
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (densityDpi == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (densityDpi == DisplayMetrics.DENSITY_TV) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		if (webViewClient != null) {
			webView.setWebViewClient(webViewClient);
		}
		if (webChromeClient != null) {
			webView.setWebChromeClient(webChromeClient);
		}
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	private ViewGroup webPage;
	private WebView mWebView;
	private AdShareClickListener adShareClickListener;


	private ViewGroup mEroView;

	private ProgressBar progressBar;

	/**
	 * URLs of downloads still running; the listener built in createDownloadItem removes an entry
	 * when its download finishes or fails.
	 */
	private ArrayList<String> dUrls = new ArrayList<String>();

	public BrowserPagNative(Context context) {
		this(context, null);
	}

	/**
	 * If initView throws (for example when an asset is missing), the trace is printed and webPage
	 * stays null.
	 */
	BrowserPagNative(Context context, BrowserPageStateListener pageStateListener) {
		this.pageStateListener = pageStateListener;
		try {
			mContextWeakReference = new WeakReference<Context>(context);
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPageStateListener(BrowserPageStateListener pageStateListener) {
		this.pageStateListener = pageStateListener;
	}

	public void setAdShareClickListener(AdShareClickListener adShareClickListener) {
		this.adShareClickListener = adShareClickListener;
	}

	/**
	 * Returns null when construction failed or the Context was already gone.
	 */
	public View getWebPage() {
		return webPage;
	}

	/**
	 * Bar height of 48dp; the WebView's bottom margin equals it, so the bar never covers page
	 * content.
	 */
	private int tableBar_h = Utils.dp2px(48);

	private void initView() throws IOException {
		if (mContextWeakReference.get() == null) {
			return;
		}
		FrameLayout frameLayout = new FrameLayout(mContextWeakReference.get());
		FrameLayout.LayoutParams webLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webLp.setMargins(0, 0, 0, tableBar_h);
		mWebView = new WebView(mContextWeakReference.get());
		initWebView(mContextWeakReference.get(), mWebView, null, null);
		frameLayout.addView(mWebView, webLp);
		// 加入错误提示页
		View eroView = creatErrorView();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.addView(eroView, layoutParams);
		// 加入标题栏
		View tabeBarView = createTableBar();
		// Added last with bottom gravity, so the bar sits on top at the bottom edge in the space
		// left by the WebView margin.
		FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tableBar_h, Gravity.BOTTOM);
		frameLayout.addView(tabeBarView, plp);
		webPage = frameLayout;
	}

	/**
	 * 生成错误视图
	 */
	@SuppressWarnings("deprecation")
	private View creatErrorView() {
		try {
			// Assigned before the asset is read, so if loading fails the partly built overlay is
			// still returned.
			mEroView = new FrameLayout(mContextWeakReference.get());
			mEroView.setBackgroundColor(Color.parseColor("#ffffff"));
			mEroView.setVisibility(View.INVISIBLE);
			ImageView imageView = new ImageView(mContextWeakReference.get());
			imageView.setOnClickListener(this);
			imageView.setTag(ERO_IMAGE);
			InputStream inputStream = mContextWeakReference.get()
					.getAssets()
					.open(String.format(TABEPATH, ERO_IMAGE));
			Drawable drawable = Drawable.createFromStream(inputStream, ERO_IMAGE);
			inputStream.close();
			// 高于JellyBean使用setBackground设置背景
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				imageView.setBackgroundDrawable(drawable);
			} else {
				imageView.setBackground(drawable);
			}
			// Square tap target four bar heights wide: 48dp × 4 = 192dp, centred in the overlay.
			int eroImage_h = tableBar_h * 4;
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(eroImage_h, eroImage_h, Gravity.CENTER);
			mEroView.addView(imageView, flp);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return mEroView;
	}

	/**
	 * Returns null when the Context is gone; an IOException from a missing asset propagates
	 * through initView to the constructor's catch.
	 */
	@SuppressWarnings("deprecation")
	private View createTableBar() throws IOException {
		// 加入标题栏目
		if (mContextWeakReference.get() == null) return null;
		RelativeLayout relativeLayout = new RelativeLayout(mContextWeakReference.get());
		relativeLayout.setBackgroundColor(Color.WHITE);
		relativeLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
		// 加后退按钮
		ImageView backImage = new ImageView(mContextWeakReference.get());
		FrameLayout backFL = new FrameLayout(mContextWeakReference.get());
		backFL.setTag("back_finish");
		backFL.setOnClickListener(this);
		int backW = tableBar_h;
		InputStream inputStream = mContextWeakReference.get()
				.getAssets()
				.open(String.format(TABEPATH, "back_finish"));
		Drawable drawable = Drawable.createFromStream(inputStream, "back_finish");
		inputStream.close();
		// Selector draws white normally and light grey when pressed; the share button gets its own
		// instance below.
		StateListDrawable stateListDrawable = DrawableUtils.createSelector(Color.WHITE, Color.rgb(226, 226, 226));
		// 高于JellyBean使用setBackground设置背景
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			backFL.setBackgroundDrawable(stateListDrawable);
		} else {
			backFL.setBackground(stateListDrawable);
		}
		RelativeLayout.LayoutParams backFLP = new RelativeLayout.LayoutParams(backW, backW);
		backFLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeLayout.addView(backFL, backFLP);
		// 高于JellyBean使用setBackground设置背景
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			backImage.setBackgroundDrawable(drawable);
		} else {
			backImage.setBackground(drawable);
		}
		// Half the 48dp button is 24dp; the back arrow is 12dp wide by 24dp tall, while the share
		// icon below is 24dp square.
		int backImageW = (int) (backW * 0.5);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(backImageW / 2, backImageW, Gravity.CENTER);
		backFL.addView(backImage, flp);
		// 加分享按钮
		ImageView shareImage = new ImageView(mContextWeakReference.get());
		FrameLayout shareFL = new FrameLayout(mContextWeakReference.get());
		shareFL.setOnClickListener(this);
		shareFL.setTag("share");
		InputStream shareStream = mContextWeakReference.get().getAssets()
				.open(String.format(TABEPATH, "share"));
		Drawable shareBgDrawable = Drawable.createFromStream(shareStream, "share");
		shareStream.close();
		StateListDrawable shareSLD = DrawableUtils.createSelector(Color.WHITE, Color.rgb(226, 226, 226));
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			shareFL.setBackgroundDrawable(shareSLD);
		} else {
			shareFL.setBackground(shareSLD);
		}
		RelativeLayout.LayoutParams shareFLP = new RelativeLayout.LayoutParams(backW, backW);
		shareFLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(shareFL, shareFLP);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			shareImage.setBackgroundDrawable(shareBgDrawable);
		} else {
			shareImage.setBackground(shareBgDrawable);
		}
		int shareImageW = (int) (backW * 0.5);
		FrameLayout.LayoutParams shareFLPS = new FrameLayout.LayoutParams(shareImageW, shareImageW, Gravity.CENTER);
		shareFL.addView(shareImage, shareFLPS);
		return relativeLayout;
	}

	/**
	 * The job name is the MD5 of the raw URL and the download uses the trimmed URL, while both
	 * listener callbacks remove the untrimmed url from dUrls.
	 */
	private DownloadItem createDownloadItem(final String url) {
		DownloadItem downloadItem = new DownloadItem();
		downloadItem.setName(KeyUtil.getMD5(url));
		downloadItem.setDownLoadUrl(url.trim());
		downloadItem.setListener(new DownloadStateListener() {

			@Override
			public void onProgress(String progress) {
			}

			@Override
			public void onOpened(DownloadItem downloadItem) {
			}

			@Override
			public void onInstalled(DownloadItem downloadItem) {
			}

			@Override
			public void onDownloadStart(DownloadItem item) {
			}

			@Override
			public void onDownloadError(DownloadItem downloadItem, int errorCode, String msg) {
				dUrls.remove(url);
			}

			@Override
			public void onDownloaded(DownloadItem downloadItem) {
				dUrls.remove(url);
			}
		});
		if (mAd != null) {
			downloadItem.setDownloadName(mAd.downloadName);
			downloadItem.setmIsSilentInstall(mAd.mIsSilentInstall);
			downloadItem.setmToAppStoreDetaileStyle(mAd.mToAppStoreDetaileStyle);
			// Track groups map by index: 2 is start, 3 downloaded, 4 installed, 5 opened and 6
			// deep link; each list is stored as a single string such as "[a, b]".
			downloadItem.setDownloadedTracker(Arrays.toString(mAd.getTracks(3).toArray()));
			downloadItem.setInstalledTracker(Arrays.toString(mAd.getTracks(4).toArray()));
			downloadItem.setOpenTracker(Arrays.toString(mAd.getTracks(5).toArray()));
			downloadItem.setStartDownloadTracker(Arrays.toString(mAd.getTracks(2).toArray()));
			downloadItem.setDeepLinkTracker(Arrays.toString(mAd.getTracks(6).toArray()));
			downloadItem.setReqId(mAd.request_id);
			// Only the values "guangdiantong" and "adhub" change the job; with any other or a null
			// source, neither field is set.
			if (mAd.soft_src != null && mAd.soft_src.equals("guangdiantong")) {
				downloadItem.setGuangdiantong(true);
			} else if (mAd.soft_src != null && mAd.soft_src.equals("adhub")) {
				downloadItem.setSoftSrc(mAd.soft_src);
			}
		}
		return downloadItem;
	}

	public void loadUrl(String url) {
		// A null or empty URL is ignored and curUrl is left unchanged; earlier history is cleared,
		// so goBack cannot return to pages from a previous load.
		if (mWebView != null && !TextUtils.isEmpty(url)) {
			mWebView.clearHistory();
			mWebView.loadUrl(url);
			curUrl = url;
		}
	}

	@Override
	public void onClick(View view) {

		// The cast holds for the views this class creates, since it gives each clickable view a
		// String tag.
		String tag = (String) view.getTag();
		if ("back_finish".equals(tag)) {
			if (pageStateListener != null) {
				pageStateListener.onCloseBtnClick();
			}
		} else if ("share".equals(tag)) {
			LogUtils.i("share click");
			// With no listener set, a system chooser sends curUrl as plain text; nothing happens
			// if the Context has been collected.
			if (adShareClickListener == null) {
				// 没有外部实现分享接口时，走默认的分享
				LogUtils.i("adShareClickListener not null");
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, curUrl);
				shareIntent.setType("text/plain");
				if (mContextWeakReference.get() != null) {
					LogUtils.i(".startActivity(Intent.createChooser(shareIntent, 分享到)");
					mContextWeakReference.get().startActivity(Intent.createChooser(shareIntent, "分享到"));
				}
			} else {
				// 开发者实现的分享
				if (mContextWeakReference.get() != null) {
					adShareClickListener.onShareClick(mContextWeakReference.get(), curTitle, curUrl, icon);
				}
			}
		} else if (iconsName[1].equals(tag)) {
			goForward();
		} else if (iconsName[2].equals(tag) || ERO_IMAGE.equals(tag)) {
			reload();
		} else if (iconsName[3].equals(tag)) {
			if (pageStateListener != null) {
				pageStateListener.onCloseBtnClick();
			}
		}
	}

	private void reload() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	private boolean goForward() {
		if (mWebView != null && mWebView.canGoForward()) {
			mWebView.goForward();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false when there is no page to go back to, leaving the caller to decide what to do
	 * next.
	 */
	boolean goBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The listener hears onCloseBtnClick before the WebView is destroyed; after this the WebView
	 * must not be used.
	 */
	void destroy() {

		if (pageStateListener != null) {
			pageStateListener.onCloseBtnClick();
		}

		if (mWebView != null) {
			mWebView.destroy();
		}
	}

	/**
	 * Clears cache (not disk files), SSL choices, form data, history and find matches but keeps
	 * the WebView usable.
	 */
	void removeAllView() {
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.clearCache(false);
			mWebView.clearSslPreferences();
			mWebView.clearFormData();
			mWebView.clearHistory();
			mWebView.clearMatches();
		}
	}

	// 通过反射将 BrowserFrame 的静态 sConfigCallback 置空
	public void releaseAllWebViewCallback() {
		// Below API 16 the field is reached by walking the field types mWebViewCore →
		// mBrowserFrame; from 16 on the class is looked up by name. Any failure is printed and
		// ignored.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			try {
				Field field = WebView.class.getDeclaredField("mWebViewCore");
				field = field.getType().getDeclaredField("mBrowserFrame");
				field = field.getType().getDeclaredField("sConfigCallback");
				field.setAccessible(true);
				field.set(null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Class<?> sysConfigCallback = Class.forName("android.webkit.BrowserFrame");
				Field sysConfigField = sysConfigCallback.getDeclaredField("sConfigCallback");
				if (sysConfigField != null) {
					sysConfigField.setAccessible(true);
					sysConfigField.set(null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * onCloseBtnClick is called by the back button, by the close tag and by destroy().
	 */
	public interface BrowserPageStateListener {

		void onWebLoadFinish();

		void onWebStartLoad();

		void onCloseBtnClick();
	}
}
