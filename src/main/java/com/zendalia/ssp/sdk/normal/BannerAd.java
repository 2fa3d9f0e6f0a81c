/*
 * Requests and shows a banner for one ad slot, backed by TopOn, Pangle, or the base class's own
 * loader. requestShowAd starts a worker thread that reads getReqAdType, checks the slot's showAd
 * flag and dispatches. The TopOn and Pangle paths post to the main thread, build that network's
 * banner and turn its callbacks into RequestAdManager reports and mAdListener calls. Both paths
 * read mWidth and mHeight when building, so setWidth and setHeight must be called before the
 * request. getBannerAdView hands back whichever view was filled, and recycleTask re-requests
 * through mAdController after some errors or click-state changes.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.PangleAdInitManager;
import com.zendalia.ssp.base.core.common.ToponAdInitManager;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;

public class BannerAd extends AbsNormalAd implements ClickAdStateChangListener {
	/**
	 * Set only when Pangle returns an ad whose banner view is non-null; getBannerAdView looks at
	 * it only after the TopOn view.
	 */
	private PAGBannerAd mPangleAd;
	/**
	 * Replaced on every TopOn request, and once non-null it takes priority in getBannerAdView.
	 */
	private ATBannerView mToponBannerView;
	/**
	 * Passed unchanged as the TopOn layout size and the Pangle banner size; both stay 0 unless set
	 * before the request.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	public BannerAd(Activity activity, final String adSlotId) {
		this(activity, adSlotId, false);
		this.mIsCarousel = false;
	}

	/**
	 * Carousel mode hides the close button and stops BannerAdView from auto-loading on attach and
	 * cancelling refresh on detach.
	 */
	public BannerAd(Activity activity, final String adSlotId,
			boolean isCarousel) {
		super(activity, adSlotId, ConstantPool.AdType.BANNER, "");
		this.mIsCarousel = isCarousel;
	}

	/**
	 * Same as the carousel constructor, and also copies the session id and extension string into
	 * mAdParameter for the request.
	 */
	public BannerAd(Activity activity, final String adSlotId, boolean isCarousel, String session_id, String str_extend) {
		super(activity, adSlotId, ConstantPool.AdType.BANNER, "");
		this.mIsCarousel = isCarousel;
		mAdParameter.session_id = session_id;
		mAdParameter.str_extend = str_extend;
	}

	/**
	 * Returns at once; getReqAdType and the dispatch run on a new thread, and results arrive later
	 * through listener callbacks.
	 */
	public void requestShowAd() {
		LogUtils.d("+++BannerAd requestShowAd :");
		new Thread(new Runnable() {

			public void run() {
				LogUtils.i("+++BannerAd requestAd run thread");
				String reqType = getReqAdType();
				requestAd(reqType);
			}
		}).start();
	}

	private void requestAd(String reqType) {
		LogUtils.d("+++BannerAd requestAd reqType:"+reqType);
		// A slot whose showAd flag is false ends the request here with error -9000 and no network
		// call; a null config skips this check and goes on to dispatch.
		if (mAdSlotConfigInfo != null && !mAdSlotConfigInfo.showAd) {
			LogUtils.d("no show ad."
					+ mAdSlotConfigInfo.adslotId
					+ ","
					+ "dspslotid:"
					+ mAdSlotConfigInfo.dspAdslotId
					+ ",dspappid:"
					+ mAdSlotConfigInfo.dspAppId);
			if (mAdListener != null) {
				mAdListener.onAdError("ad is disabled by nubia ad server", -9000);
			}
			return;
		}
		// The type string picks the network; any other value, null included, falls through to the
		// base class's loadAndShowAd.
		if ("TOPON".equals(reqType)) {
			reqToponBannerAd();
		} else if ("PANGLE".equals(reqType)) {
			reqPangleBannerAd();
		} else {
			loadAndShowAd();
		}
	}

	private void reqToponBannerAd() {
		// Init, view creation and loading all run on the main thread, because ATBannerView is an
		// Android View.
		Utils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				ToponAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, mAdSlotConfigInfo.dspAppKey);
				// Destroying the previous view before replacing it leaves at most one live TopOn
				// banner per BannerAd.
				if (mToponBannerView != null) {
					mToponBannerView.destroy();
				}
				mToponBannerView = new ATBannerView(mContextWeak.get());
				mToponBannerView.setPlacementId(mAdSlotConfigInfo.dspAdslotId);
				mToponBannerView.setLayoutParams(new FrameLayout.LayoutParams(mWidth,mHeight));
				mToponBannerView.setBannerAdListener(new ATBannerExListener() {
					@Override
					public void onDeeplinkCallback(boolean b, ATAdInfo atAdInfo, boolean b1) {
						LogUtils.d("+++BannerAd requestAd onDeeplinkCallback b :"+b+",b1:"+b1);
						LogUtils.d("+++BannerAd requestAd onDeeplinkCallback atAdInfo :"+atAdInfo);
					}

					@Override
					public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
						LogUtils.d("+++BannerAd requestAd onDownloadConfirm atAdInfo :"+atAdInfo);
						LogUtils.d("+++BannerAd requestAd onDownloadConfirm atNetworkConfirmInfo :"+atNetworkConfirmInfo);
					}

					@Override
					public void onBannerLoaded() {
						LogUtils.d("+++BannerAd requestAd onBannerLoaded :");
						// Each report gets a new request id first; the last argument is 0 on
						// success and the network's error code on failure.
						mAdSlotConfigInfo.requestid = Config.getReqId();
						RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.BANNER, "BannerAd-TP",-1,0);
						if (mAdListener != null) {
							mAdListener.onAdReady();
						}
						
					}

					@Override
					public void onBannerFailed(AdError adError) {
						LogUtils.d("+++BannerAd requestAd onBannerFailed adError:"+adError);
						mAdSlotConfigInfo.requestid = Config.getReqId();
						// TopOn gives its error code as a string; if it doesn't parse as an int,
						// the exception is only printed and the report is skipped.
						try {
							RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.BANNER, "BannerAd-TP",-1,Integer.parseInt(adError.getCode()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mAdListener != null) {
							// The listener call also parses the code, so an unparsable code means
							// the listener hears nothing about the failure.
							try {
								LogUtils.i("+++reqToponSplashAd SplashAd onNoAdError:"+adError.getDesc()+",code:"+adError.getCode());
								mAdListener.onAdError(adError.getDesc(), Integer.parseInt(adError.getCode()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onBannerClicked(ATAdInfo atAdInfo) {
						LogUtils.d("+++BannerAd requestAd onBannerClicked atAdInfo:"+atAdInfo);
						// Clicks report with first flag 1 and shows with 0, the same as in the
						// Pangle path.
						RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);
						if (mAdListener != null) {
							mAdListener.onClickAd(0);
						}
					}

					@Override
					public void onBannerShow(ATAdInfo atAdInfo) {
						LogUtils.d("+++BannerAd requestAd onBannerShow atAdInfo:"+atAdInfo);
						RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
						if (mAdListener != null) {
							mAdListener.onDisplayAd();
						}
					}

					@Override
					public void onBannerClose(ATAdInfo atAdInfo) {
						LogUtils.d("+++BannerAd requestAd onBannerClose atAdInfo:"+atAdInfo);
						if (mAdListener != null) {
							mAdListener.onCloseAd(0);
						}
					}

					// Auto-refresh results are only logged and never reach mAdListener.
					@Override
					public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
						LogUtils.d("+++BannerAd requestAd onBannerAutoRefreshed atAdInfo:"+atAdInfo);
					}

					@Override
					public void onBannerAutoRefreshFail(AdError adError) {
						LogUtils.d("+++BannerAd requestAd onBannerAutoRefreshFail adError:"+adError);
					}
				});
				// The listener is attached before loadAd, so callbacks from this load reach it.
				mToponBannerView.loadAd();
			}
		});
	}

	private void reqPangleBannerAd() {
		Utils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// Pangle init is asynchronous: loading starts only from success, and an init
				// failure goes straight to the listener with no RequestAdManager report.
				PangleAdInitManager.init(mContextWeak.get(), mAdSlotConfigInfo.dspAppId, AdManager.isDebug(), new PAGSdk.PAGInitCallback() {
					@Override
					public void success() {
						PAGBannerSize bannerSize = new PAGBannerSize(mWidth,mHeight);
						PAGBannerRequest mBannerRequest = new PAGBannerRequest(bannerSize);
						// If the manager still reports not inited, the request ends silently, with
						// no report and no listener call.
						if(!PangleAdInitManager.isInited()) {
							LogUtils.e("+++reqPangleSplashAd pangleAd has not inited");
							return;
						}
						PAGBannerAd.loadAd(mAdSlotConfigInfo.dspAdslotId, mBannerRequest, new PAGBannerAdLoadListener() {
							@Override
							public void onError(int code, String message) {
								LogUtils.d("+++PGBannerAd requestAd onBannerFailed adError:"+message);
								mAdSlotConfigInfo.requestid = Config.getReqId();
								RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.BANNER, "BannerAd_PG",-1,code);
								if (mAdListener != null) {
									try {
										LogUtils.i("+++PGBannerAd requestAd onNoAdError:"+message+",code:"+code);
										mAdListener.onAdError(message, code);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} 
							}

							@Override
							public void onAdLoaded(PAGBannerAd bannerAd) {
								LogUtils.d("+++PAGBannerAd.loadAd onAdLoaded");
								bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
									@Override
									public void onAdShowed() {
										LogUtils.d("+++BannerAd requestAd onBannerShow atAdInfo:"+bannerAd);
										RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 0, 1);
										if (mAdListener != null) {
											mAdListener.onDisplayAd();
										}
									}

									@Override
									public void onAdClicked() {
										LogUtils.d("+++BannerAd requestAd onBannerClicked atAdInfo:"+bannerAd);
										RequestAdManager.getInstance().reportTTAdImp(mAdSlotConfigInfo, 1, 1);
										if (mAdListener != null) {
											mAdListener.onClickAd(0);
										}
									}

									@Override
									public void onAdDismissed() {
										LogUtils.d("+++BannerAd requestAd onBannerClose atAdInfo:"+bannerAd);
										if (mAdListener != null) {
											mAdListener.onCloseAd(0);
										}
									}
								});
								// A loaded ad with no banner view counts as no fill: it is
								// reported and passed to the listener with code 6, one of the
								// codes canReloadAd accepts.
								if(bannerAd != null && bannerAd.getBannerView() != null){
									mPangleAd = bannerAd;
									mAdSlotConfigInfo.requestid = Config.getReqId();
									RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.BANNER, "BannerAd_PG",-1,0);
									if (mAdListener != null) {
										mAdListener.onAdReady();
									}
								} else {
									LogUtils.d("+++PGBannerAd requestAd addView");
									mAdSlotConfigInfo.requestid = Config.getReqId();
									RequestAdManager.getInstance().sendReqTTAd(mAdSlotConfigInfo, ConstantPool.AdType.BANNER, "BannerAd_PG",-1,6);
									if (mAdListener != null) {
										try {
											LogUtils.i("+++PGBannerAd requestAd onNoAdError:");
											mAdListener.onAdError("no ad", 6);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} 
								}
							}
						});
					}

					@Override
					public void fail(int code, String message) {
						LogUtils.i("+++PGBannerAd fail:"+message+",code:"+code);
						if (mAdListener != null) {
							try {
								LogUtils.i("+++PGBannerAd requestAd onNoAdError:"+message+",code:"+code);
								mAdListener.onAdError(message, code);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}
				});
			}
		});
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	/**
	 * Scales outside 0.1 to 1 are ignored; the cast relies on createAdView returning a
	 * BannerAdView.
	 */
	public void setViewScale(Double scale) {
		if (scale < 0.1)
			return;
		if (scale > 1)
			return;
		((BannerAdView) getAdView()).setScale(scale);
	}

	/**
	 * 请求广告被返回错误时会被回调，子类对需要接收该回调的步骤需要覆盖，其余不需要
	 * 
	 * @param message
	 *            错误说明。这里只做广告日志记录使用、与广告错误回调参数一致
	 * @param code	错误码
	 * @see #requestShowAd()
	 */
	@Override
	public void onAdError(String message, int code) {
		// For reloadable codes the error is passed on and recycleTask is scheduled after
		// BANNER_REQUEST_INTERVAL, never sooner than 60 s: an interval of 30 000 ms gives a 60 000
		// ms delay.
		if(canReloadAd(code)) {
			super.onAdError(message,code);
			Utils.postDelayed(recycleTask, Math.max(Config.BANNER_REQUEST_INTERVAL, 60 * 1000L));
		} else {
			super.onAdError(message,code);
		}
	}

	/**
	 * 广告关闭，子类需要重新-刷新栏位是需要覆盖处理
	 * 
	 * @param adFrom
	 *            广告关闭原因
	 */
	@Override
	protected void onAdClose(int adFrom) {
		// Close reason 4 keeps the banner in place; every other reason removes it.
		if (4 != adFrom) {
			removeSelf();
		}
	}

	/***
	 * 获取默认广告图路径，子类根据具体栏位ID,重写该方法
	 * 
	 * @return 默认广告图路径
	 */
	@Override
	protected String getDefaultImg() {
		String defaultImg;
		defaultImg = "nubia_ad/default_banner.jpg";
		LogUtils.d("defaultImg:" + defaultImg);
		return defaultImg;
	}

	/**
	 * 返回当前可展示的Banner视图：TopOn、Pangle，否则为自有广告View
	 */
	public View getBannerAdView() {
		// TopOn wins even when both network fields are set, and the self-drawn view is the
		// fallback when neither network filled.
		if(mToponBannerView != null) {
			return mToponBannerView;
		}
		if(mPangleAd != null) {
			return mPangleAd.getBannerView();
		}
		return getAdView();
	}
	/**
	 * 创建ad View
	 */
	@Override
	protected AbsAdView createAdView(Context context) {
		return new BannerAdView(context);
	}

	@Override
	public void onClickAdStateChang(int change) {
		// 1、16 取消刷新；2、17、18 一秒后刷新
		if (change == 2) {
			Utils.postDelayed(recycleTask, 1000);
		} else if (change == 1 || change == 16) {
			Utils.removeCallbacks(recycleTask);
		} else if (change == 17
				|| change == 18) {
			Utils.postDelayed(recycleTask, 1000);
		}
	}
	
	/**
	 * True only for these five codes; 6 is also the code reqPangleBannerAd itself reports for an
	 * ad without a view.
	 */
	private boolean canReloadAd(int code) {
		if(code == 6
	        || code == -1280
	        || code == -2
	        || code == -3
            || code == -4) {
			return true;
		}
		return false;
	}

	@Override
	protected void reqAdSuccess() {
	}
	// ***********************普通广告广告UI View***********************/
	public final class BannerAdView extends AbsAdView {
		/**
		 * Holds the last scale that setViewScale accepted.
		 */
		private double SCAL_HEIGHT = 0.16;// 宽高比

		BannerAdView(Context ctx) {
			super(ctx);
		}

		@Override
		public int[] getViewSize() {
			return new int[] { 0, 0 };
		}
		
		public void recycleBannerView() {
			// Cancels any pending refresh before the slot id is dropped, so recycleTask can't
			// request again for a recycled view.
			Utils.removeCallbacks(recycleTask);
			BannerAd.this.removeadSlotId();
			this.recycleView();
		}

		@Override
		protected void drawView(Canvas canvas) {
			// 轮播时不绘制关闭按钮
			if (!mIsCarousel) {
				drawCloseView(canvas, getSmartSize(30), null, getSmartSize(8), getSmartSize(14));
			}
			drawAdMark(canvas, getSmartSize(20), getSmartSize(8));
			drawLogo(canvas, 1);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Non-carousel banners load when attached, so adding the view to a window is what
			// starts the request.
			if (!mIsCarousel) {
				// 请求广告
				loadAndShowAd();
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			if (!mIsCarousel) {
				Utils.removeCallbacks(recycleTask);// 移除自动刷新
				super.onDetachedFromWindow();
			}
		}

		private void setScale(Double scale) {
			SCAL_HEIGHT = scale;
		}
	}

	private Runnable recycleTask = new Runnable() {
		@Override
		public void run() {
			// The refresh runs only while the ad view is attached and the mReqType check against
			// "NUBIA" passes; otherwise this run does nothing and schedules no further run. It
			// clears isShow and re-requests with this banner as the callback.
			if (getAdView().isAttachToWindow()
					&& mReqType == "NUBIA") {
				mAdInfo.isShow = false;
				mAdController.requestAd(mAdParameter, mErrorInfo, BannerAd.this);
			}
		}
	};
	
	
}
