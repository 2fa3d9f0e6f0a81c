/*
 * Two-level image cache: a read tries memory first and, on a miss, disk, copying a disk hit into
 * memory; a write goes to both levels. The disk level uses the icon directory with seven-day
 * pruning.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

public class DoubleCache implements ImageCache {
	private MemoryCache memoryCache;

	private DiskCache diskCache;

	public DoubleCache() {
		memoryCache = new MemoryCache();
		diskCache = new DiskCache();
	}

	@Override
	public byte[] getCache(String url) {
		byte[] data = memoryCache.getCache(url);
		if (null == data) {
			data = diskCache.getCache(url);
			if (null != data) {
				memoryCache.putCache(url,data);
			} 
		}
		return data;
	}

	@Override
	public void putCache(String url, byte[] data) {
		memoryCache.putCache(url, data);
		diskCache.putCache(url, data);
	}
	
	@Override
	public void clear() {
		memoryCache.clear();
		diskCache.clear();
	}
  
}
