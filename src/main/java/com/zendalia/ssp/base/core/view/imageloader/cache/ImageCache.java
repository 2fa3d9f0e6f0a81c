package com.zendalia.ssp.base.core.view.imageloader.cache;

/** Image bytes by URL. */
public interface ImageCache {
    byte[] getCache(String url);

    void putCache(String url, byte[] data);

    void clear();
}
