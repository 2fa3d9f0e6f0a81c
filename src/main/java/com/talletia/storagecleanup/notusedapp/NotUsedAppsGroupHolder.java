/*
 * Binds an expandable group row: the divider is hidden above the first group, the title comes from
 * the group, and the arrow shows the expanded or collapsed state. On an expand change the arrow's
 * animated drawable is played and then swapped for the static drawable of the new state. Checking
 * is turned off for these rows, as setCheckMode does nothing and no checkable region is returned.
 */
package com.talletia.storagecleanup.notusedapp;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;
import com.talletia.storagecleanup.tempcommon.TempCommonFileGroup;

/**
 * View holder for a group row.
 */
public class NotUsedAppsGroupHolder<T extends TempCommonFileChild, E extends TempCommonFileGroup<T>>
        extends BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableGroupViewHolder<E> {
    private View divider;
    private ConstraintLayout container;
    private AppCompatImageView icon;
    private AppCompatTextView title;

    public NotUsedAppsGroupHolder(View itemView) {
        super(itemView);

        divider = itemView.findViewById(R.id.iv_divider_group_expand_list);
        container = itemView.findViewById(R.id.container_group_expand_list);
        icon = itemView.findViewById(R.id.iv_arrow_group_expand_list);
        title = itemView.findViewById(R.id.tv_title_group_expand_list);
    }

    @Override
    protected void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding) {
        Drawable drawable = icon.getDrawable();
        // Only an animated vector arrow is animated; any other drawable is left unchanged until
        // the next bind.
        if (drawable instanceof AnimatedVectorDrawable) {

            // Picks the same drawable that bind shows for the new state, so the arrow looks the
            // same after the animation as after a rebind.
            final int endImage = (isExpanding ? com.talletia.storagecleanup.resources.R.drawable.ic_expand_less_more
                    : com.talletia.storagecleanup.resources.R.drawable.ic_expand_more_less);

            final AnimatedVectorDrawable iconDrawable = (AnimatedVectorDrawable) drawable;
            iconDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    icon.setImageResource(endImage);
                    // Removes the callback after its first run so that repeated toggles do not
                    // pile up callbacks on the drawable.
                    iconDrawable.clearAnimationCallbacks();
                }
            });
            iconDrawable.start();
        }
    }


    @Override
    protected View getGroupView() {
        // The inner container, not the whole item view, is handed to the base class as the group
        // view.
        return container;
    }

    @Override
    public void setCheckMode(int mode, E group) {

    }

    @Override
    public View getCheckableRegion() {
        // Returning null gives the row no checkable region.
        return null;
    }

    public void bind(@NonNull E group, boolean isExpand) {
        // The first group has no divider above it; every later group shows one.
        divider.setVisibility(group.isFirst() ? View.GONE : View.VISIBLE);

        title.setText(group.getTitle());

        icon.setImageResource(isExpand ? com.talletia.storagecleanup.resources.R.drawable.ic_expand_less_more
                : com.talletia.storagecleanup.resources.R.drawable.ic_expand_more_less);
    }
}
