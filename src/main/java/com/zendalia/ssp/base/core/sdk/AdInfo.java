package com.zendalia.ssp.base.core.sdk;

/** Where an SSP ad stands: ready, shown, dismissed, attached, and whether its close button shows. */
public class AdInfo {
    public boolean isShowNow;
    public boolean isReady;
    public boolean isShow;
    public boolean isDismiss;
    public boolean mAttach;
    public boolean isCloseBtnVisible = true;
}
