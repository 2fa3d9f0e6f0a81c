/*
 * Loads images by url into views, or returns them as raw bytes or bitmaps, checking the
 * DoubleCache before downloading and storing each non-empty download in it. load tags the view
 * with its url, then either hands cached bytes straight to setImageSafe or queues a download on
 * the pool that ends in setImageSafe. setImageSafe decodes on the main thread and applies the
 * result only if the view's tag still equals that url, so a view reused for another url drops the
 * stale image. getBitmap and getByteArray take the same cache-then-network path synchronously on
 * the calling thread. The cache, decode options and pool are static and shared by every caller.
 */
package com.zendalia.ssp.base.core.view.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ImgDownListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.cache.DoubleCache;
import com.zendalia.ssp.base.core.view.imageloader.cache.ImageCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 图片异步加载
 * 1、对View进行签名
 * 2、使用多级缓存
 *
 */
public class ImageLoader {

	private static final String THREAD_POOL_NAME = "IMAGE_THREAD_POOL";
	/**
	 * Decode options used only by adapterData; getBitmap decodes with default options.
	 */
	private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	private static ThreadManager.ThreadPoolProxy mThreadPool;
	private static ImageCache imageCache;

	static {
		mThreadPool = ThreadManager.getSinglePool(THREAD_POOL_NAME);
		// One cache instance serves every load; getByteArray clears it on OutOfMemoryError.
		imageCache = new DoubleCache();
		mOptions.inDither = false;
		mOptions.inPurgeable = true;
		mOptions.inInputShareable = true;
	}

	/**
	 * 线程池
	 */
	public static ThreadManager.ThreadPoolProxy getmThreadPool() {
		return mThreadPool;
	}

	/**
	 * 根据url加载图片视图
	 *
	 * @param url    图片url
	 * @param listener 加载状态回调
	 */
	public static void load(final View view, final String url, final ImgDownListener listener) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}
		// setImageSafe later compares against this tag, and setting it before the lookup lets a
		// later load on the same view override a download still in flight. Example: load(v, a)
		// then load(v, b) before a finishes, so a's result finds tag b and its bitmap is recycled.
		view.setTag(url);
		// A cache hit never calls the listener; only the network path reports status.
		byte[] data = imageCache.getCache(url);
		if (data != null) {
			// 从缓存中获取图片数据-还原成drawable
			setImageSafe(view, url, data);
		} else {
			//网络获取图片数据
			asyncLoad(view, url, listener);
		}
	}

	/**
	 * 异步从网络加载图片数据
	 */
	private static void asyncLoad(final View view, final String url, final ImgDownListener listener) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread; an empty result from a failed connection or empty body
				// leaves the view unchanged.
				byte[] data = loadFromNet(url, listener);
				if (data != null && data.length != 0) {
					//判断url是否一致，防止View复用引起的达不到加载的效果
					setImageSafe(view, url, data);
				}
			}
		};
		mThreadPool.execute(task);
	}


	/**
	 * 根据地址获取图片
	 *
	 * @param url url
	 * @return bitmap or null
	 */
	public static Bitmap getBitmap(final String url) {
		//从缓存或网络获取图片数据
		byte[] data = getByteArray(url, null);
		// On a cache miss this downloads on the calling thread.
		if (data != null && data.length > 0) {
			//bytes转bitmap
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return null;
	}


	/**
	 * 根据url获取图片数据
	 *
	 * @param url 图片url
	 * @return byteArray or null
	 */
	public static byte[] getByteArray(String url, ImgDownListener listener) {
		// Starts as an empty array, so an empty url returns length zero rather than null; a null
		// from the cache is replaced by the download's result.
		byte[] data = new byte[0];
		try {
			if (!TextUtils.isEmpty(url)) {
				data = imageCache.getCache(url);
				if (data == null || data.length <= 0) {
					data = loadFromNet(url, listener);
				}
			}
		} catch (OutOfMemoryError e) {
			// 清除缓存
			imageCache.clear();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * 从网络获取图片，保存到缓存
	 *
	 * @param url url
	 */
	private static byte[] loadFromNet(String url, final ImgDownListener listener) {
		// Stays empty if the connection or body read yields nothing, which callers treat as
		// failure.
		byte[] data = new byte[0];
		long time = System.currentTimeMillis();
		LogUtils.i("start connect ");

		if (null != listener) {
			// Statuses go out in this order: 4 before connecting, 5 after the attempt whether or
			// not it succeeded, then 6 and 7 around the body read only when a stream was obtained.
			listener.onAdStatusChange(4);
		}
		HttpResult httpResult = null;
		try {
			// The GET task supplies no headers and an empty body; it is not scheduled, and only
			// its openConnection is called, directly on this thread.
			AbsNetTask task = new AbsNetTask(AbsNetTask.ReqType.Get) {

				@Override
				public ITask.LaunchMode getLaunchMode() {
					return ITask.LaunchMode.ADD_NEW;
				}

				@Override
				protected void onAddHeaders(HttpURLConnection connection) {

				}

				@Override
				protected String getUrl() throws Exception {
					return url;
				}

				@Override
				protected byte[] getEntity() {
					return new byte[0];
				}

				@Override
				public String getName() {
					return "ImageLoader";
				}

			};
			// Any exception while opening leaves httpResult null, so the method returns the empty
			// array.
			httpResult = new HttpResult(task.openConnection(url));
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtils.i("end connect cast " + (System.currentTimeMillis() - time));
		if (null != listener) {
			listener.onAdStatusChange(5);
		}



		if (httpResult != null) {
			final InputStream inputStream = httpResult.getInputStream();
			if (inputStream != null) {
				time = System.currentTimeMillis();
				LogUtils.i("start loadImageDate ");

				if (null != listener) {
					listener.onAdStatusChange(6);
				}
				data = FileUtils.getByteFromStream(inputStream);
				LogUtils.i("end loadImageDate cast " + (System.currentTimeMillis() - time));
				if (null != listener) {
					listener.onAdStatusChange(7);
				}
				httpResult.close();

				// Only non-empty bodies are cached, so an empty response is fetched again on the
				// next request.
				if (data != null && data.length > 0) {
					imageCache.putCache(url, data);
				}
			} else {
				httpResult.close();
			}
		}
		return data;
	}

	/**
	 * 转化数据
	 */
	public static Bitmap adapterData(final View view, final byte[] data) {
		Bitmap bitmap = null;
		if (data != null && data.length != 0) {
			try {
				// The first four bytes serve as a format signature; data shorter than four bytes
				// makes the copy throw, which is caught, and null is returned.
				byte[] head = new byte[4];
				System.arraycopy(data, 0, head, 0, 4);
				String headStr = KeyUtil.bytesToHexString(head);
				// The GIF branch needs the view's class to be exactly GifView, not a subclass; it
				// leaves bitmap null so setImageSafe passes the raw bytes to the GifView.
				if (headStr.equalsIgnoreCase("47494638") && view.getClass() == GifView.class) {
					//gif
				} else {
					//jpg、png
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 设置图片
	 */
	private static void setImageSafe(final View view, final String url, final byte[] data) {
		// This tag check runs on the caller's thread; a view whose tag is null by then is skipped
		// without decoding.
		if (view == null || view.getTag() == null || TextUtils.isEmpty(url) || data == null || data.length == 0) {
			return;
		}
		Utils.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// Decoding happens inside the main-thread runnable.
				Bitmap bitmap = adapterData(view, data);
				Object tag = view.getTag();
				if (tag != null && tag instanceof String) {
					String viewUrl = (String) tag;
					// A mismatch means the view was rebound meanwhile; that branch recycles the
					// decoded bitmap instead of showing it.
					if (TextUtils.equals(viewUrl, url)) {
						int sdkVersion = Build.VERSION.SDK_INT;
						if (bitmap != null) {
							if (view instanceof ImageView) {
								try {
									/**
									 * 为了提升GC效率，主动对Bitmap进行回收操作
									 */
									Bitmap last = (Bitmap) view.getTag(Config.TAG_BITMAP_KEY);
									if (last != null && !last.isRecycled()) {
										last.recycle();
									}
								} catch (Exception e) {

								}
								((ImageView) view).setImageBitmap(bitmap);
								/**
								 * 记录当前Bitmap，便于下次回收
								 */
								view.setTag(Config.TAG_BITMAP_KEY, bitmap);
							} else {
								// setBackground exists only from API 16, so older versions use
								// setBackgroundDrawable.
								if (sdkVersion < 16) {
									view.setBackgroundDrawable(new BitmapDrawable(bitmap));
								} else {
									view.setBackground(new BitmapDrawable(bitmap));
								}
							}
						} else {
							// A null bitmap here comes from the GIF branch or a failed decode; the
							// GifView gets the raw bytes sized to its current measured size, which
							// is zero before layout.
							if (view instanceof GifView) {
								GifView gifView = (GifView) view;
								gifView.setShowDimension(gifView.getMeasuredWidth(), gifView.getMeasuredHeight());
								gifView.setGifImage(data);
							}
						}
					} else {
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
				} else {
					// A non-String tag also discards the decoded bitmap.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		});
	}


}
