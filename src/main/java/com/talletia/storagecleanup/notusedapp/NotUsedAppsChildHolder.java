/*
 * View holder for one app row in the not-used list. It shows the child's icon, its name and its
 * formatted size in place of the summary text. The button is the region the base checkable adapter
 * treats as the check toggle. setCheckMode is left empty, so check-mode changes do not alter this
 * row's appearance.
 */
package com.talletia.storagecleanup.notusedapp;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.talletia.mifavor.widget.ButtonZTE;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;

public class NotUsedAppsChildHolder<T extends TempCommonFileChild> extends
        BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableChildViewHolder<T> {
    private AppCompatImageView icon;
    private AppCompatTextView title;
    private AppCompatTextView summary;
    private ButtonZTE button;

    public NotUsedAppsChildHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv_icon_child_expand_list);
        title = itemView.findViewById(R.id.tv_title_child_expand_list);
        summary = itemView.findViewById(R.id.tv_summary_child_expand_list);
        // This button is returned as the checkable region, so taps on it toggle the row's check
        // state.
        button = itemView.findViewById(R.id.iv_select_child_expand_list);
    }

    @Override
    public View getCheckableRegion() {
        return button;
    }

    @Override
    public void setCheckMode(int checkMode, T t) {

    }

    public void bind(T child) {
        icon.setImageDrawable(child.getIconDrawable());
        title.setText(child.getName());
        // The summary line shows the formatted size, not the summary string of the child.
        summary.setText(child.getFormatSize());
    }
}
