package com.zendalia.ssp.base.core.frame.listeners;

/** The answer to a close report. */
public interface AdCloseListener {
    void onAdCloseSendError(String errorMsg, int errorCode);

    void onAdSendSuccess();
}
