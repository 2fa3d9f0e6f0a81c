/*
 * Fetches image bytes or bitmaps by url from a LockScrDiskCache, downloading on a miss and writing
 * each non-empty download back into that cache. Unlike ImageLoader it binds no views and loads
 * nothing in the background: getBitmap and getByteArray run the whole cache-then-network path on
 * the calling thread. getmThreadPool only hands the pool to callers that want to run this work
 * elsewhere.
 */
package com.zendalia.ssp.base.core.view.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.ImgDownListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.view.imageloader.cache.ImageCache;
import com.zendalia.ssp.base.core.view.imageloader.cache.LockScrDiskCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class LockScrImgLoader {

	private static final String THREAD_POOL_NAME = "IMAGE_THREAD_POOL";
	private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	private static ThreadManager.ThreadPoolProxy mThreadPool;
	private static ImageCache imageCache;

	static {
		mThreadPool = ThreadManager.getSinglePool(THREAD_POOL_NAME);
		// Entries read and written here live in LockScrDiskCache, not in ImageLoader's
		// DoubleCache.
		imageCache = new LockScrDiskCache();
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
	 * 根据地址获取图片
	 *
	 * @param url url
	 * @return bitmap or null
	 */
	public static Bitmap getBitmap(final String url) {
		//从缓存获取图片数据
		byte[] data = getByteArray(url, null);
		// A miss blocks on the download; decoding uses default options rather than mOptions.
		if (data != null && data.length > 0) {
			//bytes转bitmap
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return null;
	}


	/**
	 * 根据url从缓存获取图片数据
	 *
	 * @param url 图片url
	 * @return byteArray or null
	 */
	public static byte[] getByteArray(String url, ImgDownListener listener) {
		// Reads the cache, and on a miss the network. An empty url gives a zero-length array; on
		// OutOfMemoryError the cache is cleared.
		byte[] data = new byte[0];
		try {
			if (!TextUtils.isEmpty(url)) {
				data = imageCache.getCache(url);
				// This logs the array reference, not its length or contents.
				LogUtils.i("data :"+data);
				if (data == null || data.length <= 0) {
					LogUtils.i("loadFromNet");
					// The network type is only logged; it does not decide whether the download
					// happens.
					LogUtils.i("---getByteArray checkNet netType:" + RequestAdManager.getInstance().mNetType);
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
		// Remains empty when the connection fails or no stream is returned, so callers see zero
		// length.
		byte[] data = new byte[0];
		long time = System.currentTimeMillis();
		LogUtils.i("start connect ");

		if (null != listener) {
			// Statuses follow the same order as in ImageLoader: 4 and 5 around the connection
			// attempt, then 6 and 7 around the body read only when a stream exists.
			listener.onAdStatusChange(4);
		}
		HttpResult httpResult = null;
		try {
			// The task is never scheduled; openConnection is called directly, so the request runs
			// synchronously here.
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
			// A failure to open is swallowed, leaving httpResult null and the result empty.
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

				// Caching only non-empty bodies means an empty response is fetched again next
				// time.
				if (data != null && data.length > 0) {
					imageCache.putCache(url, data);
				}
			} else {
				httpResult.close();
			}
		}
		return data;
	}


}
