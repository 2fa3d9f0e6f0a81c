package com.anythink.core.api;

/** Stand-in for TopOn (AnyThink) SDK: what an event is about, here the placement of the shown ad. */
public class ATAdInfo {

    private final String mPlacementId;

    public ATAdInfo(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placement=" + mPlacementId + "}";
    }
}
