/*
 * Builds a clickable row whose title and summary come from XML attributes and whose whole area
 * toggles an embedded checkbox. Attributes are read in the constructor and applied to the children
 * in onFinishInflate, which runs only when this view is itself inflated from XML. Until then the
 * child fields stay null, and the null checks cover that. Callers change the check state with
 * setChecked and the summary with setText or setStyle.
 */
package com.talletia.storagecleanup.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talletia.mifavor.widget.CheckBoxZTE;
import com.talletia.storagecleanup.R;

public class CheckBoxItemView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {
    private final String mTitle;
    private final String mSummary;
    private CheckBoxZTE checkBoxZTE;
    private TextView summary;

    public CheckBoxItemView(Context context) {
        this(context, null);
    }

    public CheckBoxItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are kept as strings because the children are not looked up until
        // onFinishInflate.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxItemView);
        mTitle = a.getString(R.styleable.CheckBoxItemView_title);
        mSummary = a.getString(R.styleable.CheckBoxItemView_summary);
        LayoutInflater.from(getContext()).inflate(R.layout.user_experience_view, this);
        // TypedArray gained close() at API 31 (S); older releases only offer recycle().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            a.close();
        } else {
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBoxZTE = findViewById(R.id.checkbox);
        summary = findViewById(R.id.summary);
        // A click anywhere on the row toggles the checkbox, which in turn fires onCheckedChanged.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxZTE != null) {
                    checkBoxZTE.toggle();
                }
            }
        });
        TextView title = findViewById(R.id.title);
        if (checkBoxZTE != null) {
            checkBoxZTE.setOnCheckedChangeListener(this);
        }

        // A missing or empty attribute leaves whatever text the layout defines.
        if (title != null && !TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }
        if (summary != null && !TextUtils.isEmpty(mSummary)) {
            summary.setText(mSummary);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public boolean isChecked() {
        return checkBoxZTE.isChecked();
    }

    public void setChecked(boolean checked) {
        if (checkBoxZTE != null) {
            // Detaching the listener keeps a programmatic change from calling onCheckedChanged. It
            // is reattached afterwards so user taps still reach it.
            checkBoxZTE.setOnCheckedChangeListener(null);
            checkBoxZTE.setChecked(checked);
            checkBoxZTE.setOnCheckedChangeListener(this);
        }
    }

    public void setText(String text) {
        if (summary != null) {
            // Parses the string as HTML and enables link movement so that anchors in the summary
            // can be tapped.
            summary.setText(Html.fromHtml(text));
            summary.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Sets the text as given, so spans in a prebuilt CharSequence are kept without any HTML
     * parsing.
     */
    public void setStyle(CharSequence text) {
        if (summary != null) {
            summary.setText(text);
        }
    }

    public CharSequence getText() {
        return summary.getText();
    }
}
