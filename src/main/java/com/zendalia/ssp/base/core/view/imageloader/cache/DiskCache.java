/*
 * Image bytes live in a DiskLruCache capped at 1024*1024*50 = 52,428,800 bytes, with one value per
 * entry, keyed by the lowercased MD5 of the URL. The no-argument constructor deletes
 * icon-directory files older than seven days before opening the cache there, while the path
 * constructor opens without pruning. If the path is empty or opening fails, mDiskLruCache stays
 * null, so gets return null and puts do nothing.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiskCache implements ImageCache {
	/**
	 * 7*24*3600*1000 = 604,800,000 ms, or seven days; deleteCache removes plain files last
	 * modified longer ago than this.
	 */
	private final static long CACHE_EXCEED_TIME = 7 * 24 * 3600 * 1000L;
	
	/**
	 * DiskLruCache返回给外部的是文件的流
	 */
	private DiskLruCache mDiskLruCache;
	
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 50;
	
	DiskCache() {
		try {
			String iconDir = FileUtils.getIconDir();
			if (!TextUtils.isEmpty(iconDir)) {
				deleteCache(new File(iconDir));
				mDiskLruCache = DiskLruCache.open(new File(iconDir),
						1, 1, DISK_CACHE_SIZE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	DiskCache(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				mDiskLruCache = DiskLruCache.open(new File(path),
						1, 1, DISK_CACHE_SIZE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the tree recursively and checks only plain files against CACHE_EXCEED_TIME;
	 * directories are descended but never deleted.
	 */
	private void deleteCache(File sourceFile) {
		if (sourceFile == null) {
			LogUtils.d("传入文件为空");
			return;
		}
		if (sourceFile.isDirectory()) {
			File[] subFiles = sourceFile.listFiles();
			if (subFiles == null) {
				LogUtils.w("files == null");
				return;
			}
			for (File file : subFiles) {
				deleteCache(file.getAbsoluteFile());
			}
		} else {
			long lastModifyTime = sourceFile.lastModified();
			if ((System.currentTimeMillis() - lastModifyTime) > CACHE_EXCEED_TIME) {
				if (sourceFile.delete()) {
					LogUtils.d("删除图片缓存成功");
				} else {
					LogUtils.e("删除图片缓存失败");
				}
			}
		}
	}
	
	@Override
	public byte[] getCache(String url) {
		if (null == mDiskLruCache) {
			return null;
		}
		FileInputStream fis = null;
		try {
			DiskLruCache.Snapshot snapshot = mDiskLruCache.get(getCacheKey(url));
			if (snapshot != null) {
				fis = (FileInputStream) snapshot.getInputStream(0);
				return FileUtils.getByteFromStream(fis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(fis);
		}
		return null;
	}
	
	@Override
	public void putCache(String url, byte[] data) {
		if (null == mDiskLruCache) {
			return;
		}
		DiskLruCache.Editor edit = null;
		OutputStream os = null;
		try {
			// edit() returns null while another editor holds the same key, and then the write is
			// skipped.
			edit = mDiskLruCache.edit(getCacheKey(url));
			if (edit != null) {
				os = edit.newOutputStream(0);
				os.write(data, 0, data.length);
				// Commit publishes the entry and flush writes the journal at once; on any failure
				// the catch aborts the edit so the key is released.
				edit.commit();
				mDiskLruCache.flush();
			}
		} catch (Exception e) {
			try {
				if (edit != null) {
					edit.abort();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			FileUtils.close(os);
		}
	}
	
	/**
	 * DiskLruCache accepts only keys made of lowercase letters, digits, '_' and '-', hence the
	 * lowercasing of the digest.
	 */
	private String getCacheKey(String url) {
		return KeyUtil.getMD5(url).toLowerCase();
	}
	
	@Override
	public void clear() {
	
	}
}
