/*
 * Extends the androidx preference adapter so that each row is restyled after the standard binding.
 * onBindViewHolder lets the base class bind, restores the item view id, and then calls custom,
 * whose exceptions are logged instead of thrown. custom switches category dividers on or off,
 * sizes the icon frame from the icon or from the width given by setIconSize, chooses a minimum row
 * height from which text views are visible, and pads rows that show an indicator. isNeedDoubleRow
 * decides when the two-line height applies.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.talletia.extres.R;

public class PreferenceGroupAdapter extends androidx.preference.PreferenceGroupAdapter {

    private static final String TAG = "PreferenceGroupAdapter";
    private static final boolean DEBUG = false;

    /**
     * Both are zero until setIconSize is called. A width above zero replaces the icon width that
     * custom would otherwise derive from dimensions.
     */
    private int mIconWidth, mIconHeight;

    public PreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super( preferenceGroup);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        // The id is read before the base binding so it can be put back afterwards. custom later
        // compares it with common_preference_layout to decide whether to set a minimum height.
        int tid = holder.itemView.getId();
        super.onBindViewHolder(holder, position);

        // Keep the item view's own id across the base binding
        holder.itemView.setId(tid);

        // Catching here means a row with unexpected views, for example an icon frame whose parent
        // is not a LinearLayout, still finishes binding.
        try {
        	custom(holder, position);
        } catch (Exception e) {
        	Log.e(TAG, "custom error, e = ", e);
        }
    }

    public void setIconSize(int aWidth, int aHeight) {
        mIconWidth = aWidth;
        mIconHeight = aHeight;
    }

    private void custom(PreferenceViewHolder aHolder, int aPosition) {
        ImageView iconImg = (ImageView) aHolder.findViewById(android.R.id.icon);

        Resources res = aHolder.itemView.getContext().getResources();

        int minPadding = res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);

        int iconWidth = 0;

        // For a category, the title's bottom divider is always hidden. The group divider above it
        // is hidden only at position 0, so the list does not begin with a divider. The early
        // return skips the icon, height and padding changes.
        if (getItem(aPosition) instanceof PreferenceCategory) {
            View bottomDivider = aHolder.findViewById(R.id.title_bottom_divider);
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.GONE);
            }
            View topDivider = aHolder.findViewById(R.id.group_divider);
            if (topDivider != null) {
                if (aPosition == 0) {
                    topDivider.setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        boolean hasAvatar = false;
        // An icon counts as an avatar when both its drawable's minimum width and the view's max
        // width reach avatarPadding minus twice minPadding. With avatarPadding 72 and minPadding
        // 16, a drawable 40 or more wide qualifies.
        if (iconImg != null && iconImg.getVisibility() != View.GONE && iconImg.getDrawable() != null) {
            int avatarPadding = res.getDimensionPixelSize(R.dimen.mfvc_list_avatar_txt_left_padding);
            hasAvatar = iconImg.getDrawable().getMinimumWidth() >= (avatarPadding - (minPadding * 2))
                && iconImg.getMaxWidth() >= (avatarPadding - (minPadding * 2));
            int paddingLeft = avatarPadding;
            if (!hasAvatar) {
                paddingLeft = res
                    .getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
            }
            // Without a set width, the frame width is the text padding minus one minPadding. With
            // paddingLeft 72 and minPadding 16, the frame is 56 wide.
            iconWidth = mIconWidth > 0 ? mIconWidth : paddingLeft - minPadding;
        }

        View iconFrame = aHolder.findViewById(android.R.id.icon_frame);
        if (iconFrame != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
            // iconWidth stays 0 when there is no visible icon with a drawable, so the frame wraps
            // its content.
            if (iconWidth <= 0) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.width = iconWidth;
            }
            iconFrame.setLayoutParams(params);
        }

        if (aHolder.itemView.getId() == R.id.common_preference_layout) {
            // height holds a dimension resource id until it is resolved below. The two-line height
            // takes precedence over the avatar height.
            int height = R.dimen.mfvc_1line_list_height;
            View status = aHolder.findViewById(R.id.status);
            View summary = aHolder.findViewById(android.R.id.summary);
            if (isNeedDoubleRow(aHolder.findViewById(android.R.id.title), summary, status)) {
                height = R.dimen.mfvc_2line_list_height;
            } else if (hasAvatar) {
                height = R.dimen.mfvc_1line_list_with_avatar_height;
            }
            aHolder.itemView.setMinimumHeight(aHolder.itemView.getContext().getResources()
                    .getDimensionPixelSize(height));
        }

        // 如果有Indicator则增加padding
        View indicatorImg = aHolder.findViewById(R.id.indicator);
        // Rows with a visible indicator get start padding mfvc_xlarge_padding and end padding
        // mfvc_xlarge_padding_02, with the top and bottom padding set to zero.
        if (indicatorImg != null && indicatorImg.getVisibility() != View.GONE) {
            aHolder.itemView.setPaddingRelative(res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding),
                    0,
                    res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding_02),
                    0);
        }
    }

    /**
     * Returns false if there is no visible title, or if a summary and a status both exist and are
     * both GONE. Returns true if both are visible. Otherwise it returns true only when a visible
     * status or summary is found inside the title's RelativeLayout parent.
     */
    private boolean isNeedDoubleRow(View title, View summary, View status) {
        if (title == null || title.getVisibility() == View.GONE) {
            return false;
        }
        if ((summary != null && summary.getVisibility() == View.GONE)
                && (status != null && status.getVisibility() == View.GONE)) {
            return false;
        }

        if ((summary != null && summary.getVisibility() != View.GONE)
                && (status != null && status.getVisibility() != View.GONE)) {
            return true;
        }

        ViewGroup parent = (ViewGroup) title.getParent();

        // A title whose parent is not a RelativeLayout, including one with no parent, is treated
        // as a single line.
        if (!(parent instanceof RelativeLayout)) {
            return false;
        }

        if (status != null && status.getVisibility() != View.GONE &&
                (TextView) ((RelativeLayout) parent).findViewById(R.id.status) != null) {
            return true;
        }

        if (summary != null && summary.getVisibility() != View.GONE &&
                (TextView) ((RelativeLayout) parent).findViewById(android.R.id.summary) != null) {
            return true;
        }
        return false;
    }

}
