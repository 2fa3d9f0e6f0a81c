/*
 * Customizes the androidx preference fragment so that lists use this package's list layout and
 * adapter, have no item animations, and can be adjusted after creation. The base onCreateView
 * calls onCreateRecyclerView, which stores a newly inflated list in mRecyclerView. This
 * onCreateView then stores the final list in mList. setIconSize works through mList, while
 * setHeight and setUseSpring work through mRecyclerView, so all three have an effect only after
 * the view exists.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.preference.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Preference fragment that uses the themed preference list and the
 * {@link PreferenceGroupAdapter} of this package.
 */
public abstract class PreferenceFragmentCompat extends androidx.preference.PreferenceFragmentCompat {

	private static final String TAG = "PreferenceFragmentCompat";

	private Context mStyledContext;
	/**
	 * Stays null when onCreateRecyclerView reuses an existing automotive list, so setHeight and
	 * setUseSpring do nothing in that case.
	 */
	private RecyclerView mRecyclerView;
	/**
	 * Holds whatever list the base fragment ended up using, including a reused one.
	 */
	private RecyclerView mList;

	/**
	 * Override onCreateView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		//RecyclerView初始化
		mList = getListView();
		// Clears the base fragment's divider drawable, so no divider is drawn between preference
		// rows.
		setDivider(null);
		// Zeroing every duration and turning off change animations makes rebinds, such as a
		// preference calling notifyChanged, redraw in place without a fade. The cast below only
		// works if the animator is a SimpleItemAnimator, which the RecyclerView default animator
		// is.
		mList.getItemAnimator().setAddDuration(0);
		mList.getItemAnimator().setChangeDuration(0);
		mList.getItemAnimator().setMoveDuration(0);
		mList.getItemAnimator().setRemoveDuration(0);
		((SimpleItemAnimator)mList.getItemAnimator()).setSupportsChangeAnimations(false);

		return v;
	}

	/**
	 * Applies the themed divider drawable and divider height to the given {@link DividerDecoration}.
	 */
	private void initDivider(DividerDecoration decoration) {
		int type = Resources.ID_NULL;
		TypedValue value = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.preferenceTheme, value, true);
		type = value.resourceId;
		if (type == Resources.ID_NULL) {
			// Fallback to default theme.
			type = com.talletia.extres.R.style.PreferenceThemeOverlay;
		}

		mStyledContext = new ContextThemeWrapper(getActivity(), type);

		final TypedArray a = mStyledContext.obtainStyledAttributes(null,
				com.talletia.extres.R.styleable.PreferenceFragment,
				TypedArrayUtils.getAttr(mStyledContext,
						R.attr.preferenceFragmentStyle,
						android.R.attr.preferenceFragmentStyle),
				0);
		Drawable divider = a.getDrawable(
				com.talletia.extres.R.styleable.PreferenceFragment_android_divider);
		int dividerHeight = a.getDimensionPixelSize(
				com.talletia.extres.R.styleable.PreferenceFragment_android_dividerHeight,
				-1);
		a.recycle();

		decoration.setDivider(divider);
		if (dividerHeight != -1) {
			decoration.setDividerHeight(dividerHeight);
		}
		decoration.setAllowDividerAfterLastItem(true);
	}

	@NonNull
	@Override
	protected RecyclerView.Adapter onCreateAdapter(@NonNull PreferenceScreen preferenceScreen) {
		// Returns the package adapter, whose custom binding adjusts dividers, icon width, row
		// height and indicator padding.
		return new PreferenceGroupAdapter(preferenceScreen);
	}

	/**
	 * Needs mList, so call it after onCreateView. The adapter reads the width only while binding,
	 * so the new value affects rows bound after the call.
	 */
	public void setIconSize(int aWidth, int aHeight) {
		if (mList.getAdapter() instanceof PreferenceGroupAdapter) {
			((PreferenceGroupAdapter) mList.getAdapter()).setIconSize(aWidth, aHeight);
		}
	}

	@NonNull
	@Override
	public RecyclerView onCreateRecyclerView(@NonNull LayoutInflater inflater,
			@NonNull ViewGroup parent, @Nullable Bundle savedInstanceState) {
		// On automotive devices, reuse a recycler view the parent already contains.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
			// If the parent has no view with this id, a new list is inflated as on other devices.
			RecyclerView recyclerView = parent.findViewById(com.talletia.extres.R.id.recycler_view);
			if (recyclerView != null) {
				return recyclerView;
			}
		}

		// Create a new RecyclerView
		mRecyclerView = (RecyclerView) inflater.inflate(com.talletia.extres.R.layout.preference_recyclerview_mfs, parent,
				false);
		// This override replaces the base inflation, so the layout manager and accessibility
		// delegate must be attached here.
		mRecyclerView.setLayoutManager(onCreateLayoutManager());
		mRecyclerView.setAccessibilityDelegateCompat(
				new PreferenceRecyclerViewAccessibilityDelegate(mRecyclerView));

		return mRecyclerView;
	}

	/**
	 * set RecyclerView height
	 * @param aHeight
	 */
	public void setHeight(int aHeight) {
		if(null==mRecyclerView) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
		// aHeight is a pixel value or a LayoutParams constant such as MATCH_PARENT.
		layoutParams.height = aHeight;
		mRecyclerView.setLayoutParams(layoutParams);
		mRecyclerView.invalidate();
	}

	/**
	 * Passes the spring setting to the list when it supports it.
	 */
	public void setUseSpring(boolean fUseSpring) {
		try {
		    // Only the package's RecyclerView subclass has setUseSpring. Any other list type takes
		    // the warning branch.
		    if (null != mRecyclerView && mRecyclerView instanceof com.talletia.mifavor.androidx.widget.RecyclerView) {
		        ((com.talletia.mifavor.androidx.widget.RecyclerView) mRecyclerView).setUseSpring(fUseSpring);
		    } else {
		        Log.w(TAG, "setUseSpring error, mRecyclerView is null.");
		    }
		} catch (Exception e) {
		    Log.e(TAG, "setUseSpring error, e = " + e);
		}
	}
}
