package com.zendalia.ssp.base.core.frame.listeners;

/** Called when every tracker of a report was sent. */
public interface TrackerTaskListener {
    void onTrackersReturn();
}
