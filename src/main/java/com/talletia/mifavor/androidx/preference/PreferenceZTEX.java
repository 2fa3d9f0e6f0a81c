package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talletia.extres.R;

/**
 * implements preference jumps to the dynamic status,
 */
public class PreferenceZTEX extends Preference {

    private static final String TAG = "Z#PreferenceZTEXX";

    private Context mContext;
    private CharSequence mStatus;
    private TextView mStatusView;
    private View mIndicator;
    private TextView mSummaryView;
    private boolean mIsShowIndicator = true;
    private int mStatusWidth = -1;
    private int mSummaryWidth = -1;
    /**
     * Static and shared by all instances. It starts from the system property and every XML
     * inflation overwrites it in isSummaryRight. Each instance copies the value current at its
     * construction and onBindViewHolder reads that copy.
     */
    private static boolean mIsSummaryRight = getPropertiesIsSummaryRight();
    private boolean mSummaryRightAtInflate = mIsSummaryRight;
    private boolean mEnabled = true;

    /**
     * Construct a new Preference object.
     *
     * @param context The Context in which to interact with resources.
     */
    public PreferenceZTEX(Context context) {
        super(context);
        this.mContext = context;
        // An empty status hides the status view on bind, just like a null status read from
        // attributes.
        this.mStatus = "";
    }

    /**
     * Construct a new Preference object.
     *
     * @param context  The Context in which to interact with resources.
     * @param attrs    A collection of attributes, as found associated with a tag
     *                 in an XML document.
     * @param defStyle An attribute in the current theme that contains a
     *                 reference to a style resource that supplies default values for
     *                 the view. Can be 0 to not look for defaults.
     */
    public PreferenceZTEX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPrefrenceStatus(context, attrs);
    }

    /**
     * Constructor that is called when inflating a Preference from XML. This is
     * called when a Preference is being constructed from an XML file,
     * supplying attributes that were specified in the XML file. The default
     * style attribute depends on whether the summary is shown on the right.
     *
     * @param context The Context in which to interact with resources.
     * @param attrs   The attributes of the XML tag that is inflating the
     *                Preference.
     */
    public PreferenceZTEX(Context context, AttributeSet attrs) {
        // isSummaryRight runs before the superclass constructor, so the static flag and the
        // default style are settled first. The status attributes are read here and again by the
        // three-argument constructor, and both reads give the same value.
        this(context, attrs, isSummaryRight(context, attrs) ? R.attr.preferenceStyleMFSX : R.attr.preferenceStyleMFS);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTEX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPrefrenceStatus(context, attrs);
    }

    /**
     * get Preference status
     *
     * @param context
     * @param attrs
     */
    private void initPrefrenceStatus(Context context, AttributeSet attrs) {
        this.mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceZTE);
        // Null when the status attribute is absent; bind treats it like an empty status.
        mStatus = typedArray.getString(R.styleable.PreferenceZTE_status);

        typedArray.recycle();
    }

    /**
     * get Preference status
     *
     * @return
     */
    public CharSequence getStatus() {
        return mStatus;
    }


    /**
     * Whether summary set in the Preference is set to the right side via attrs
     *
     * @param context
     * @param attrs
     * @return
     */
    private static boolean isSummaryRight(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceZTE, 0, 0);
        // The current static value is the default, so a preference without the attribute inherits
        // whatever the last inflated one set.
        mIsSummaryRight = a.getBoolean(
                R.styleable.PreferenceZTE_isSummaryRight, mIsSummaryRight);
        a.recycle();
        Log.d(TAG, "is Summary Right = " + mIsSummaryRight);
        return mIsSummaryRight;
    }

    /**
     * Gets whether the summary is shown on the right, that is, not at the bottom of the control
     *
     * @return
     */
    public static boolean getPropertiesIsSummaryRight() {
        boolean result = true;
        try {
            // Property true means summary at the bottom, so the result is its inverse. If the
            // lookup throws, the summary stays on the right.
            boolean property = SystemProperties.getBoolean(
                    "ro.vendor.feature.summary_default_botttom", false);
            result = !property;
        } catch (Exception e) {
            Log.w(TAG, "get Properties Is Summary Right error, e", e);
        }
        return result;
    }

    /**
     * set Status String, if no controls showing status
     */
    public void setStatus(CharSequence status) {
        mStatus = status;
        // The bound view is updated at once. notifyChanged rebinds the row, and only then is an
        // empty status hidden.
        if (null != mStatusView) {
            mStatusView.setText(status);
        }
        notifyChanged();
    }

    @Override
    public void setSummary(CharSequence summary) {
        // This only makes the summary visible; hiding it for empty text is left to the base
        // binding.
        if (!TextUtils.isEmpty(summary) && null != mSummaryView) {
            mSummaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        // mContext is set by every constructor. An unknown id throws here, before the summary
        // changes.
        String text = mContext.getString(summaryResId);
        if (text != null && text.length() > 0 && null != mSummaryView) {
            mSummaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summaryResId);
    }

    /**
     * set SummaryView Width
     */
    public void setSummaryViewWidth(int width) {
        // The width is stored so later binds reapply it to the view they find.
        mSummaryWidth = width;
        if (mSummaryView != null) {
            ViewGroup.LayoutParams layoutParams =
                    mSummaryView.getLayoutParams();
            layoutParams.width = width;
            mSummaryView.setLayoutParams(layoutParams);
            Log.d(TAG, "setSummaryViewWidth the width of mSummaryView = "
                    + mSummaryView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setSummaryViewWidth mSummaryView = " + mSummaryView);
        }
    }

    /**
     * set mStatusView Width
     */
    public void setStatusViewWidth(int width) {
        mStatusWidth = width;
        if (mStatusView != null) {
            ViewGroup.LayoutParams layoutParams =
                    mStatusView.getLayoutParams();
            layoutParams.width = width;
            mStatusView.setLayoutParams(layoutParams);
            Log.d(TAG, "setStatusViewWidth the width of mStatusView = "
                    + mStatusView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setStatusViewWidth mStatusView = " + mStatusView);
        }
    }

    /**
     * Also applies the enabled state to the status view.
     *
     * @param state
     */
    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        if (null != mStatusView) {
            mStatusView.setEnabled(state);
        }
        // Kept so each bind re-applies the state to the newly found status view.
        mEnabled = state;
        Log.d(TAG, "setEnabled out. enabled = " + state
                + ", mStatusView = " + mStatusView);
    }

    /**
     * Set the control right arrow display status, Default display.
     *
     * @param isVisible If is True, Control right arrow can display.
     */
    public void showIndicator(boolean isVisible) {
        if (null != mIndicator) {
            if (isVisible) {
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
        }

        // Stored so the next bind applies it to the indicator it finds.
        mIsShowIndicator = isVisible;
        Log.d(TAG, "show Indicator out. mIndicator = " + mIndicator
                + ", isVisible = " + isVisible
                + ", mIsShowIndicator = " + mIsShowIndicator);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        mSummaryView = (TextView) view.findViewById(android.R.id.summary);
        // -1 means no width was requested.
        if (-1 != mSummaryWidth) {
            setSummaryViewWidth(mSummaryWidth);
        }

        LinearLayout widgetView =
                (LinearLayout) view.findViewById(android.R.id.widget_frame);
        if (null != widgetView) {
            mIndicator = widgetView.findViewById(R.id.indicator);
            if (null != mIndicator) {
                if (mIsShowIndicator) {
                    mIndicator.setVisibility(View.VISIBLE);
                } else {
                    mIndicator.setVisibility(View.GONE);
                }
            } else {
                Log.w(TAG, "onBindView mIndicator = " + mIndicator);
            }
        }

        // With the summary on the right, the status view may be anywhere in the row; otherwise it
        // is only looked up inside widget_frame. If neither applies, the view from the previous
        // bind is kept.
        if (mSummaryRightAtInflate) {
            mStatusView = (TextView) view.findViewById(R.id.status);
        } else if (null != widgetView) {
            mStatusView = (TextView) widgetView.findViewById(R.id.status);
        } else {
            Log.d(TAG, "onBindViewHolder widgetView is null.");
        }

        if (null != mStatusView) {
            CharSequence text = getStatus();
            // Enabled state and stored width are applied only when there is status text; otherwise
            // the view is just hidden.
            if (!TextUtils.isEmpty(text)) {
                mStatusView.setText(text);
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.setEnabled(mEnabled);
                if (-1 != mStatusWidth) {
                    setStatusViewWidth(mStatusWidth);
                }
           } else {
                mStatusView.setVisibility(View.GONE);
            }
        } else {
            Log.w(TAG, "onBindViewHolder mStatusView = " + mStatusView);
        }
    }
}
