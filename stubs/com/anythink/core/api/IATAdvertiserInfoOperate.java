package com.anythink.core.api;

import android.view.View;

/** Stand-in for TopOn (AnyThink) SDK: shows who advertises. The stand-in's ads have no advertiser, so none offers it. */
public interface IATAdvertiserInfoOperate {
    void showAdvertiserInfoDialog(View anchor, boolean show);
}
