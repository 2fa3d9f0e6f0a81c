/*
 * Builds a settings-style entry row with an icon, a title, an optional summary, an optional
 * trailing arrow and an optional action button. Attributes are read in the constructor into fields
 * and applied to the children in onFinishInflate. Afterwards callers adjust the summary, the
 * action button and the enabled look through setters. Each setter does nothing when its child is
 * absent from the layout.
 */
package com.talletia.storagecleanup.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.storagecleanup.R;

public class FunctionEntryView extends FrameLayout {
    /**
     * Alpha applied to the title and summary text when the row is disabled.
     */
    public static final float DISABLE_ALPHA = 0.35f;
    private String mTitle;
    private String mSummary;
    private Integer mIconResId;
    private boolean hasArrow;
    private boolean hasEndButton;
    private int iconBackgroundTint;
    private TextView titleView;
    private TextView summaryView;
    private Button mActionButton;

    public FunctionEntryView(Context context) {
        this(context, null);
    }

    public FunctionEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.function_entry_view, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionEntryView);
        mTitle = a.getString(R.styleable.FunctionEntryView_title);
        mSummary = a.getString(R.styleable.FunctionEntryView_summary);
        // Falls back to a default icon when the attribute is unset. The arrow is shown by default
        // and the end button is hidden.
        mIconResId = a.getResourceId(R.styleable.FunctionEntryView_icon,
                R.drawable.ic_app_restrict);
        hasArrow = a.getBoolean(R.styleable.FunctionEntryView_has_arrow, true);
        hasEndButton = a.getBoolean(R.styleable.FunctionEntryView_has_end_button, false);
        iconBackgroundTint = a.getInt(0, context.getColor(android.R.color.darker_gray));
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(mTitle);
        }

        summaryView = findViewById(R.id.summary);
        // Reuses setSummary so that an empty XML summary hides the line instead of leaving blank
        // space.
        setSummary(mSummary);

        ImageView icon = findViewById(R.id.icon);
        if (icon != null) {
            icon.setImageResource(mIconResId);
            // Tints the icon background with a single color for every state.
            icon.setBackgroundTintList(ColorStateList.valueOf(iconBackgroundTint));
        }
        ImageView arrow = findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(hasArrow ? VISIBLE : GONE);
        }
        mActionButton = findViewById(R.id.action);
        if (mActionButton != null) {
            mActionButton.setVisibility(hasEndButton ? VISIBLE : GONE);
        }
    }

    public void setSummary(String summary) {
        if (summaryView != null) {
            // Null and empty strings both hide the line, and a later non-empty call shows it
            // again.
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(VISIBLE);
            } else {
                summaryView.setVisibility(GONE);
            }
        }
    }

    /**
     * Changes visibility without touching the text, so an earlier summary reappears when shown
     * again.
     */
    public void setSummaryVisible(boolean visibility) {
        if (summaryView != null) {
            summaryView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public void setActionButtonText(int resId) {
        if (mActionButton != null) {
            mActionButton.setText(resId);
        }
    }

    public void setActionButtonVisibility(boolean visibility) {
        if (mActionButton != null) {
            mActionButton.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public void setActionButtonOnClickListener(View.OnClickListener onClickListener) {
        if (mActionButton != null) {
            mActionButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置文本是否可用，不可用情况alpha值为0.35
     */
    public void setViewEnable(boolean enable) {
        // Only the title and summary are dimmed; the icon, arrow and button keep full opacity.
        if (titleView != null) {
            titleView.setAlpha(enable ? 1f: DISABLE_ALPHA);
        }
        if (summaryView != null) {
            summaryView.setAlpha(enable ? 1f: DISABLE_ALPHA);
        }
        // Disables this container only. Children such as the action button keep their own enabled
        // state.
        setEnabled(enable);
    }
}
