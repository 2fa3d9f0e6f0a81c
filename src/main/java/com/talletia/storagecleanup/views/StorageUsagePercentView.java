/*
 * A compound widget that inflates a layout holding a ring gauge and a text label, and shows one
 * storage-usage percentage on both. The ring's maximum is fixed at 100, so the percent passed to
 * setProgress is used directly as ring progress.
 */
package com.talletia.storagecleanup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talletia.storagecleanup.R;

public class StorageUsagePercentView extends ConstraintLayout {
    private RingProgressView ringProgressView;
    private TextView middleText;

    public StorageUsagePercentView(Context context) {
        this(context, null);
    }

    public StorageUsagePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.storage_usage_percent_progress, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ringProgressView = (RingProgressView) findViewById(R.id.ring_progress);
        // With a maximum of 100, a value of 50 percent becomes a 180 degree arc.
        ringProgressView.setMaxProgress(100);

        middleText = (TextView) findViewById(R.id.info);
    }

    public void setProgress(int storage, boolean usedAnim) {
        // The label updates at once, even while the ring animates up from zero.
        middleText.setText(storage + "%");
        if (usedAnim) {
            ringProgressView.startAnim(storage);
        } else {
            ringProgressView.setProgress(storage);
        }
    }

    public RingProgressView getRingProgressView(){
        return ringProgressView;
    }
}
