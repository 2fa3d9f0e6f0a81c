/*
 * Disk-only image cache that passes every call to a DiskCache opened at FileUtils.getImgPath();
 * unlike the default DiskCache, it skips the pruning of old files.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

import com.zendalia.ssp.base.utils.FileUtils;

public class LockScrDiskCache implements ImageCache {
	
	private DiskCache diskCache;
	
	public LockScrDiskCache() {
		diskCache = new DiskCache(FileUtils.getImgPath());
	}
	
	@Override
	public byte[] getCache(String url) {
		return diskCache.getCache(url);
	}
	
	@Override
	public void putCache(String url, byte[] data) {
		diskCache.putCache(url, data);
	}
	
	@Override
	public void clear() {
		diskCache.clear();
	}
	
}
