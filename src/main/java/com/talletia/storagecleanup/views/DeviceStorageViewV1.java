/*
 * Shows device storage in two states. One is a scanning panel with a progress bar and status text.
 * The other is a result panel with usage text, a percentage view and a one-line description. The
 * constructor picks a tablet-landscape layout for expanded windows, so both layouts must expose
 * the same child ids, because onFinishInflate finds them by id. Callers call showScanningUi, feed
 * in progress and status, then call showScannedResultUi and the storage updates.
 */
package com.talletia.storagecleanup.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.utils.ThemeUtils;
import com.talletia.storagecleanup.utils.WindowSize;

/**
 * 设备存储信息区域
 * */
public class DeviceStorageViewV1 extends FrameLayout {
    private View mScanningContainer;
    private ProgressBar mScanningProgress;
    private TextView mScanningStatus;
    private View mScannedResultContainer;
    private TextView mStorageValue;
    private StorageUsagePercentView mStoragePercent;
    private TextView mStorageDesc;

    public DeviceStorageViewV1(Context context) {
        this(context, null);
    }

    public DeviceStorageViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A context that is not an Activity cannot be measured, so it falls back to the compact
        // layout.
        WindowSize windowSizeClass = WindowSize.COMPACT;
        if (context instanceof Activity) {
            windowSizeClass = ThemeUtils.computeWindowSizeClasses((Activity) context);
        }

        if (windowSizeClass == WindowSize.EXPANDED) {
            inflater.inflate(R.layout.storage_info_view_v1_pad_land, this);
        } else {
            inflater.inflate(R.layout.storage_info_view_v1, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScanningContainer = findViewById(R.id.scanning_container);
        mScanningProgress = findViewById(R.id.scanning_progress);
        mScanningStatus = findViewById(R.id.scanning_status);
        mScannedResultContainer = findViewById(R.id.scanned_result_container);
        mStorageValue = findViewById(R.id.storage_value);
        mStoragePercent = findViewById(R.id.storage_percent);
        mStorageDesc = findViewById(R.id.storage_description);
    }

    /**
     * 显示扫描的ui
     */
    public void showScanningUi() {
        // The two containers are switched together so that only one state shows at a time.
        mScanningContainer.setVisibility(VISIBLE);
        mScannedResultContainer.setVisibility(GONE);
    }

    /**
     * 更新扫描进度
     * @param progress 进度值
     */
    public void updateScanningProgress(int progress) {
        mScanningProgress.setProgress(progress);
    }

    /**
     * 更新扫描的状态文本
     * @param scanningStatus 文本
     */
    public void updateScanningStatus(String scanningStatus) {
        // Joins the scanning prefix and the status with one space, e.g. "Pictures" gives the
        // prefix, a space, then "Pictures". A null status leaves the prefix followed by a trailing
        // space.
        mScanningStatus.setText(String.format("%s %s", getResources().getString(R.string.scanning_contents), scanningStatus == null ? "" : scanningStatus));
    }

    /**
     * 显示扫描完成后的ui
     */
    public void showScannedResultUi() {
        mScanningContainer.setVisibility(GONE);
        mScannedResultContainer.setVisibility(VISIBLE);
    }

    /**
     * 更新存储使用信息
     * @param storageUsage 存储使用文本格式
     */
    public void updateStorageDetails(String storageUsage) {
        mStorageValue.setText(storageUsage);
    }

    /**
     * 更新存储使用进度
     * @param percent 百分比
     */
    public void updateStoragePercent(int percent, boolean isAgentView) {
        // isAgentView is passed through unchanged to the percentage view.
        mStoragePercent.setProgress(percent, isAgentView);
        // Thresholds map the value to a description: 39 gives bad, 40 to 69 gives medium, and 70
        // or more gives good. Negative values also count as bad.
        if (percent < 40) {
            mStorageDesc.setText(R.string.storage_status_bad);
        } else if (percent < 70) {
            mStorageDesc.setText(R.string.storage_status_medium);
        } else {
            mStorageDesc.setText(R.string.storage_status_good);
        }
    }
}
