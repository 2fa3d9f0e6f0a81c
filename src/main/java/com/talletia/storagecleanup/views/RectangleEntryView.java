/*
 * Shows a rectangular entry tile with an icon, title and summary read from the rectangle_*
 * attributes. The values are stored in the constructor and pushed onto the children in
 * onFinishInflate. After that, only the summary can change.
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

public class RectangleEntryView extends FrameLayout {
    private String mTitle;
    private String mSummary;
    private Integer mIconResId;
    private TextView summaryView;

    public RectangleEntryView(Context context) {
        this(context, null);
    }

    public RectangleEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.rectangle_entry_view, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleEntryView);
        mTitle = a.getString(R.styleable.RectangleEntryView_rectangle_title);
        mSummary = a.getString(R.styleable.RectangleEntryView_rectangle_summary);
        // Uses a default icon when the attribute is missing, so the icon view is never left
        // without an image.
        mIconResId = a.getResourceId(R.styleable.RectangleEntryView_rectangle_icon,
                R.drawable.ic_app_restrict);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView title = findViewById(R.id.title);
        if (title != null) {
            title.setText(mTitle);
        }

        // The summary view is kept in a field because setSummary updates it later. The title and
        // icon are looked up once and not kept.
        summaryView = findViewById(R.id.summary);
        if (summaryView != null) {
            summaryView.setText(mSummary);
        }

        ImageView icon = findViewById(R.id.icon);
        if (icon != null) {
            icon.setImageResource(mIconResId);
        }
    }

    /**
     * Replaces only the text. Null or empty values leave a blank but visible line, and the call
     * does nothing before onFinishInflate has found the view.
     */
    public void setSummary(String summary) {
        if (summaryView != null) {
            summaryView.setText(summary);
        }
    }
}
