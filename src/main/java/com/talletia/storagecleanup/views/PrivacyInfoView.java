/*
 * Shows an entry card with an icon, title and summary taken from XML attributes. The summary can
 * be replaced later through setSummary. Values are read in the constructor and applied in
 * onFinishInflate, once the children exist.
 */
package com.talletia.storagecleanup.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.storagecleanup.R;

public class PrivacyInfoView extends FrameLayout {
    private String mTitle;
    private String mSummary;
    private Integer mIconResId;
    private TextView summaryView;

    public PrivacyInfoView(Context context) {
        this(context, null);
    }

    public PrivacyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.privacy_info_view, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrivacyInfoView);
        mTitle = a.getString(R.styleable.PrivacyInfoView_s_title);
        mSummary = a.getString(R.styleable.PrivacyInfoView_s_summary);
        // Uses a default privacy icon when the attribute is missing.
        mIconResId = a.getResourceId(R.styleable.PrivacyInfoView_s_icon,
                R.drawable.privacy_apps);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView title = findViewById(R.id.title);
        if (title != null) {
            title.setText(mTitle);
        }

        summaryView = findViewById(R.id.summary);
        if (summaryView != null) {
            // Unlike FunctionEntryView, the summary stays visible even when it is empty or unset.
            summaryView.setText(mSummary);
        }

        ImageView icon = findViewById(R.id.icon);
        if (icon != null) {
            icon.setImageResource(mIconResId);
        }
    }

    /**
     * Replaces only the text. A null value shows an empty line rather than hiding it, and nothing
     * happens if the layout has no summary view.
     */
    public void setSummary(String summary) {
        if (summaryView != null) {
            summaryView.setText(summary);
        }
    }
}
