/*
 * In-memory LRU image cache keyed by the URL's MD5, bounded by the total byte length of the stored
 * arrays rather than by entry count.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

import android.util.LruCache;

import com.zendalia.ssp.base.utils.KeyUtil;

public class MemoryCache implements ImageCache {
    private LruCache<String, byte[]> memoryCache;

    public MemoryCache() {
        // The budget is one eighth of the maximum heap, e.g. 256 MB gives 33,554,432 bytes, and
        // sizeOf charges each array's length against it.
        int memoryCache = (int) (Runtime.getRuntime().maxMemory() / 8);
        this.memoryCache = new LruCache<String, byte[]>(memoryCache) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    @Override
    public byte[] getCache(String url) {
        return memoryCache.get(getCacheKey(url));
    }

    @Override
    public void putCache(String url, byte[] data) {
        memoryCache.put(getCacheKey(url), data);
    }

    private String getCacheKey(String url) {
        return KeyUtil.getMD5(url);
    }

    @Override
    public void clear() {
        memoryCache.evictAll();
    }
}
