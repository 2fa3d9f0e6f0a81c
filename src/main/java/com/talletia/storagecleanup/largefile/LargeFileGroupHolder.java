/*
 * Binds one large-file group row: a divider, the title, the formatted size, an expand arrow and a
 * three-state check box. setCheckMode maps a mode value to the check box state. getCheckableRegion
 * and getGroupView expose the check box and the row container to the base holder. bind sets a
 * static arrow image that matches the expand state. onExpandStatusChanged plays the arrow's
 * animation when the arrow is an animated vector and then sets the matching static image.
 */
package com.talletia.storagecleanup.largefile;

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
import com.talletia.storagecleanup.resources.views.TriStateImageView;
import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;
import com.talletia.storagecleanup.tempcommon.TempCommonFileGroup;

public class LargeFileGroupHolder<T extends TempCommonFileChild, E extends TempCommonFileGroup<T>> extends BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableGroupViewHolder<E> {

    private View divider;
    private ConstraintLayout container;
    private AppCompatImageView icon;
    private AppCompatTextView title;
    private AppCompatTextView summary;
    private TriStateImageView select;

    public LargeFileGroupHolder(@NonNull View itemView) {
        super(itemView);
        divider = itemView.findViewById(R.id.iv_divider_group_expand_list);
        container = (ConstraintLayout) itemView.findViewById(R.id.container_group_expand_list);
        icon = (AppCompatImageView) itemView.findViewById(R.id.iv_arrow_group_expand_list);
        title = (AppCompatTextView) itemView.findViewById(R.id.tv_title_group_expand_list);
        summary = (AppCompatTextView) itemView.findViewById(R.id.tv_summary_group_expand_list);
        select = (TriStateImageView) itemView.findViewById(R.id.iv_select_group_expand_list);
    }

    /**
     * Mode 0 clears the check, 1 shows a partial check and 2 a full one; any other value leaves
     * the box as it was.
     */
    @Override
    public void setCheckMode(int overallCheckMode, E group) {
        switch (overallCheckMode) {
            case 0: // 未选中
                select.unchecked();
                break;
            case 1: // 部分选中
                select.semiChecked();
                break;
            case 2: // 全部选中
                select.checked();
                break;
            default:
                break;
        }
    }

    @Override
    public View getCheckableRegion() {
        return select;
    }

    @Override
    protected void onExpandStatusChanged(RecyclerView.Adapter adapter, boolean isExpanding) {
        // Only an animated vector drawable is animated; any other drawable leaves the icon
        // untouched.
        Drawable avd = icon.getDrawable();
        if (avd instanceof AnimatedVectorDrawable) {
            final int endImage;
            if (isExpanding) {
                // The end images are the same ones bind uses for each state, so rebinding after
                // the animation shows no jump.
                endImage = com.talletia.storagecleanup.resources.R.drawable.ic_expand_less_more;
            } else {
                endImage = com.talletia.storagecleanup.resources.R.drawable.ic_expand_more_less;
            }

            AnimatedVectorDrawable animatedDrawable = (AnimatedVectorDrawable) avd;
            // When the animation ends, the callback sets the static end image and removes all
            // callbacks, so they do not pile up across repeated toggles.
            animatedDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    icon.setImageResource(endImage);
                    ((AnimatedVectorDrawable) avd).clearAnimationCallbacks();
                }
            });
            animatedDrawable.start();
        }
    }

    @Override
    protected View getGroupView() {
        return container;
    }

    public void bind(E group, boolean isExpand) {
        // The first group has no divider above it; every other group shows one.
        if (group.isFirst()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        title.setText(group.getTitle());
        summary.setText(group.getFormatSize());

        if (isExpand) {
            icon.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_expand_less_more);
        } else {
            icon.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_expand_more_less);
        }
    }
}
