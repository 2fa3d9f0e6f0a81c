package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for TopOn (AnyThink) SDK: ATNativePrepareInfo with the views whose click counts as a click on the creative too. */
public class ATNativePrepareExInfo extends ATNativePrepareInfo {

    @Override
    List<View> getClickViews() {
        List<View> views = new ArrayList<>(super.getClickViews());
        views.addAll(mCreativeClickViews);
        return views;
    }

    private List<View> mCreativeClickViews = new ArrayList<>();

    public void setCreativeClickViewList(List<View> views) {
        mCreativeClickViews = views;
    }
}
