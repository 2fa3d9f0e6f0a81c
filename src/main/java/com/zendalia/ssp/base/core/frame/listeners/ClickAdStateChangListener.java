package com.zendalia.ssp.base.core.frame.listeners;

/** Where a click on an ad has led, as a state code. */
public interface ClickAdStateChangListener {
    void onClickAdStateChang(int state);
}
