/*
 * Shows a simpler storage area with one fixed layout. It has a scanning panel with only a progress
 * bar, and a result panel with usage text and a plain progress bar for the percentage. Child views
 * are found in onFinishInflate, so the methods expect the view to come from XML. Callers switch
 * panels with showScanningUi and showScannedResultUi.
 */
package com.talletia.storagecleanup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.storagecleanup.R;

/**
 * 设备存储信息区域
 * */
public class DeviceStorageViewV2 extends FrameLayout {
    private View mScanningContainer;
    private ProgressBar mScanningProgress;
    private View mScannedResultContainer;
    private TextView mStorageValue;
    private ProgressBar mStoragePercent;

    public DeviceStorageViewV2(Context context) {
        this(context, null);
    }

    public DeviceStorageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.storage_info_view_v2, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScanningContainer = findViewById(R.id.scanning_container);
        mScanningProgress = findViewById(R.id.scanning_progress);
        mScannedResultContainer = findViewById(R.id.scanned_result_container);
        mStorageValue = findViewById(R.id.storage_value);
        mStoragePercent = findViewById(R.id.storage_percent);
    }

    public void showScanningUi() {
        mScanningContainer.setVisibility(VISIBLE);
        mScannedResultContainer.setVisibility(GONE);
    }

    public void updateScanningProgress(int progress) {
        mScanningProgress.setProgress(progress);
    }

    /**
     * Hiding the scanning panel and showing the results in one call keeps exactly one panel
     * visible.
     */
    public void showScannedResultUi() {
        mScanningContainer.setVisibility(GONE);
        mScannedResultContainer.setVisibility(VISIBLE);
    }

    public void updateStorageDetails(String storageUsage) {
        mStorageValue.setText(storageUsage);
    }

    /**
     * Passes the value straight to the ProgressBar, which clamps it to its own range. No
     * description text is set here.
     */
    public void updateStoragePercent(int percent) {
        mStoragePercent.setProgress(percent);
    }
}
