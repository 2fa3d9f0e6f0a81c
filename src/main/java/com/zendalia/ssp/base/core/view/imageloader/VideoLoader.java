/*
 * Downloads a video by url into the download directory, under the MD5 of its url, and returns the
 * local path only when the file's MD5 matches the expected value passed in. getVideoUrl reuses a
 * matching file already on disk and deletes a mismatching one. It then calls loadFromNet, which
 * streams the body to that same path and checks it again. Both steps run on the calling thread,
 * and any failure yields the empty string.
 */
package com.zendalia.ssp.base.core.view.imageloader;

import android.content.Context;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 视频下载，本地文件以md5校验
 *
 */
public class VideoLoader {

	private static final String THREAD_POOL_NAME = "VIDEO_THREAD_POOL";
	private static ThreadManager.ThreadPoolProxy mThreadPool;

	static {
		mThreadPool = ThreadManager.getSinglePool(THREAD_POOL_NAME);
	}

	/**
	 * 线程池
	 */
	public static ThreadManager.ThreadPoolProxy getmThreadPool() {
		return mThreadPool;
	}



	/**
	 * 根据url获取文件地址
	 *
	 * @param url 视频url
	 * @return 本地文件路径，失败返回空串
	 */
	public static String getVideoUrl(final String url, final Context context, final String imgMD5) {
		String path = "";
		try {
			LogUtils.i("getVideoUrl url: "+url);
			if (!TextUtils.isEmpty(url)) {
				// The file name is the MD5 of the url, so repeat requests for one url use the same
				// file.
				path = FileUtils.getDownloadDir() + getCacheKey(url);
				LogUtils.i("getVideoUrl path: "+path+",imgmd5:"+imgMD5);
				File file = new File(path);
				if (file.exists()) {
					String localFileMD5 = FileUtils.getFileMD5String(file);
					LogUtils.i("getVideoUrl file imgmd5:"+imgMD5+", local file md5:"+localFileMD5);
					// The comparison ignores case on both sides; an empty expected MD5 never
					// matches, so an existing file is then always deleted and downloaded again.
					if (!TextUtils.isEmpty(imgMD5) && !TextUtils.isEmpty(localFileMD5) && imgMD5.toLowerCase().equals(localFileMD5.toLowerCase())) {
						LogUtils.i("getVideoUrl file.getAbsolutePath(): "+path);
						return file.getAbsolutePath();
					} else {
						LogUtils.i("delete file.getAbsolutePath(): "+path);
						file.delete();
					}
				}
				// Reached both when no file exists and after a stale one is deleted.
				return loadFromNet(url, context,imgMD5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also returned for an empty url or when any exception escapes.
		return "";
	}


	/**
	 * 从网络获取视频，保存到本地
	 *
	 * @param url url
	 */
	private static String loadFromNet(String url, Context context, String imgMD5) {
		String videoPath = "";
		long time = System.currentTimeMillis();
		LogUtils.i("start connect ");

		HttpResult httpResult = null;
		try {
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
			httpResult = new HttpResult(task.openConnection(url));
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtils.i("end connect cast " + (System.currentTimeMillis() - time));



		if (httpResult != null) {
			final InputStream inputStream = httpResult.getInputStream();
			if (inputStream != null) {
				time = System.currentTimeMillis();
				LogUtils.i("start loadImageDate ");

				//写文件
				videoPath = FileUtils.getDownloadDir() + getCacheKey(url);
				File targeFile = new File(videoPath);
				FileOutputStream out = null;
				try {
					// FileOutputStream truncates any existing file at this path.
					out = new FileOutputStream(targeFile);
					byte[] byteDate = new byte[1024];
					int len = 0;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((len = inputStream.read(byteDate)) > 0) {
						out.write(byteDate, 0, len);
					}
					// Closed before hashing so the MD5 covers every byte written.
					out.close();
					//写文件成功后，校验文件md5值
					String localFileMD5 = FileUtils.getFileMD5String(targeFile);
					LogUtils.i("end loadImageDate cast " + (System.currentTimeMillis() - time)+",file imgmd5:"+imgMD5+", local file md5:"+localFileMD5);
					if (!TextUtils.isEmpty(imgMD5) && !TextUtils.isEmpty(localFileMD5) && imgMD5.toLowerCase().equals(localFileMD5.toLowerCase())) {
						videoPath = targeFile.getAbsolutePath();
					} else {
						// On a mismatch the file stays on disk while the result is empty; the next
						// getVideoUrl call finds it, fails the check and deletes it.
						videoPath = "";
					}
				} catch(Exception e){
					if (out != null) {
						try {
							out.close();
						} catch (Exception closeException) {
							closeException.printStackTrace();
						}
					}
					// A partial file from a failed write or hash is deleted, so a later
					// getVideoUrl call cannot find it.
					File videotemp = new File(videoPath);
					if (videotemp.exists()) {
						videotemp.delete();
					}
					videoPath = "";
					e.printStackTrace();
				} finally{
					// The HTTP result is closed after the write whether it succeeded or not.
					if (httpResult != null) {
						httpResult.close();
					}
				}


			} else {
				httpResult.close();
			}
		}
		return videoPath;
	}


	private static String getCacheKey(String url) {
		return KeyUtil.getMD5(url);
	}

}
