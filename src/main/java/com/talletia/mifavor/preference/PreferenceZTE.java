/*
 * A preference row that adds a status text and an indicator view inside the standard widget frame,
 * next to the usual title and summary. Each setter stores its value in a field and also applies it
 * to the views cached by the most recent onBindView. Each onBindView finds those views again and
 * re-applies the stored status, width, enabled flag and indicator visibility. So a setter called
 * before the first bind still takes effect when the row is later bound.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.extres.R;

public class PreferenceZTE extends Preference
{
    private static final String TAG = "PreferenceZTE";
	private CharSequence mStatus;
	/**
	 * Cached from the latest onBindView; it is null before the first bind or when the bound layout
	 * has no status view.
	 */
	private TextView statusView;
	private View    indicator;
	private boolean mIsShowIndicator = true;
    /**
     * The value -1 means no explicit width, so onBindView keeps whatever width the layout gives
     * the status view.
     */
    private int mStatusWidth = -1;
    private boolean mEnabled = true;
    private Context mContext;
    private TextView summaryView;

	public PreferenceZTE(Context context)
	{
		super(context);
		mContext = context;
		mStatus = "";
	}

	public PreferenceZTE(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
		initPrefrenceStatus(context, attrs);

	}

	public PreferenceZTE(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPrefrenceStatus(context, attrs);
	}

	public PreferenceZTE(Context context, AttributeSet attrs)
	{
		this(context, attrs,R.attr.preferenceStyleZTE);
		initPrefrenceStatus(context, attrs);
	}

	private void initPrefrenceStatus(Context context, AttributeSet attrs)
	{
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PreferenceZTE);
		// getString returns null when the status attribute is absent; onBindView treats null and
		// empty alike and hides the status view.
		mStatus = a.getString(R.styleable.PreferenceZTE_status);
		a.recycle();
	}

	/**
	 * Returns the text of the status set
	 * {@link #setStatus(CharSequence)}
	 * 
	 * @return The text of the status
	 */
	public CharSequence getStatus()
	{
		return mStatus;
	}

	/**
	 * Sets the text of the status and notifies the hierarchy that this
	 * preference has changed.
	 * 
	 * @param status
	 *            The text for the hint status.
	 */
	public void setStatus(CharSequence status)
	{
		mStatus = status;
		if (statusView != null)
		{
			statusView.setText(status);
		}
		// setText alone never changes visibility; notifyChanged lets the row be rebound, and
		// onBindView then shows or hides the status view from the new text.
		notifyChanged();
	}

    @Override
    public void setSummary(CharSequence summary) {
        // An empty summary does not hide a summary view that an earlier bind or call made visible;
        // it only skips making it visible.
        if(!TextUtils.isEmpty(summary)){
            if (summaryView != null) {
                summaryView.setVisibility(View.VISIBLE);
            }
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        // The resource is resolved here only to test for emptiness; the superclass still receives
        // the resource id.
        String summary = mContext.getString(summaryResId);
        if (summary != null && summary.length() > 0) {
            if(summaryView != null){
                summaryView.setVisibility(View.VISIBLE);
            }
        }
        super.setSummary(summaryResId);
    }
	public void setStatusViewWidth(int width)
	{
		if (statusView != null)
		{
			ViewGroup.LayoutParams para = statusView.getLayoutParams();
			para.width = width;
			statusView.setLayoutParams(para);
			// The width is stored as well, so the next onBindView applies it again to the newly
			// found view. For example, setStatusViewWidth(200) before any bind takes the else
			// branch and is applied at the first bind.
			mStatusWidth = width;
			Log.d(TAG,"setStatusViewWidth the width of statusView = "+ statusView.getLayoutParams().width);

		}
		else
		{
            Log.i(TAG,"setStatusViewWidth statusView = " + statusView);
			mStatusWidth = width;
		}
	}


	@SuppressWarnings("deprecation")
    @Override 
    public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
    	if (statusView != null) {                       
    		    statusView.setEnabled(enabled);
        }
    	// Stored so that onBindView can pass the same enabled state to a status view found on a
    	// later bind.
    	mEnabled = enabled;
    }
	
	/** show the indicator
	 * 
	 * */
	public void showIndicator(boolean isVisible)
	{
		if(indicator != null)
		{
			if(isVisible)
			{
				indicator.setVisibility(View.VISIBLE);
			}
			else
			{
				indicator.setVisibility(View.GONE);
			}
		}
		mIsShowIndicator = isVisible;
        Log.d(TAG,"show Indicator out. indicator = " + indicator + ", isVisible = " + isVisible + ", mIsShowIndicator = " + mIsShowIndicator);
	}
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        summaryView = (TextView) view.findViewById(android.R.id.summary);

        LinearLayout vradioGroup = (LinearLayout) view.findViewById(android.R.id.widget_frame);

        if (vradioGroup != null) {
            statusView = (TextView) vradioGroup.findViewById(R.id.status);
            if (statusView != null)
            {
                CharSequence status = getStatus();
                // For example, a status of "On" is shown with the stored enabled state and width,
                // while null or "" hides the view with GONE.
                if (android.text.TextUtils.isEmpty(status) == false)
                {
                    statusView.setText(status);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setEnabled(mEnabled);
                    if(-1 != mStatusWidth){
                        ViewGroup.LayoutParams para = statusView.getLayoutParams();
                        para.width = mStatusWidth;
                        statusView.setLayoutParams(para);
                        Log.d(TAG,"onBindView the width of statusView = "+ statusView.getLayoutParams().width);
                    }
                }
                else
                {
                    statusView.setVisibility(View.GONE);
                }
            }else{
                Log.w(TAG,"onBindView statusView = " + statusView);
            }
            // The indicator is also searched inside the widget frame, and its visibility follows
            // mIsShowIndicator, which starts as true.
            indicator = ((View)vradioGroup).findViewById(R.id.indicator);
            if (indicator != null)
            {
                if(mIsShowIndicator)
                {
                    indicator.setVisibility(View.VISIBLE);
                }
                else
                {
                    indicator.setVisibility(View.GONE);
                }
            }
            else{
                Log.w(TAG,"onBindView indicator = " + indicator);
            }
       }
   }
}
