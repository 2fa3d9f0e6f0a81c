package com.zendalia.ssp.base.core.common;

/** The steps of an image download: 4 connect start, 5 connect end, 6 read start, 7 read end. */
public interface ImgDownListener {
    void onAdStatusChange(int status);
}
