/*
 * Adapter for the expandable large-file list. Groups come from the supplied list. Each group and
 * child is inflated into LargeFileGroupHolder or LargeFileChildHolder and bound after the base
 * class's own binding. The constructor caps the number of checkable items at the total child count
 * across all groups.
 */
package com.talletia.storagecleanup.largefile;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;
import com.talletia.storagecleanup.tempcommon.TempCommonFileGroup;

import java.util.List;

public class LargeFileAdapter<T extends TempCommonFileChild, E extends TempCommonFileGroup<T>>
        extends BaseCheckableExpandableRecyclerViewAdapter<E, T, LargeFileGroupHolder<T, E>,
        LargeFileChildHolder<T>> {

    private List<E> groups;

    public LargeFileAdapter(List<E> data) {
        groups = data;
        // Sums children across groups to get the maximum checked count: groups with 3 and 5
        // children give 8, and an empty list gives 0.
        int maxCheckNum = 0;
        if (!groups.isEmpty()) {
            for (E groupItem : groups) {
                maxCheckNum += groupItem.getChildCount();
            }
        }
        setMaxCheckedNum(maxCheckNum);
    }

    public List<E> getGroups() {
        return groups;
    }

    public void setGroups(List<E> groups) {
        // The maximum checked count is not recomputed here; it still reflects the list passed to
        // the constructor.
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public E getGroupItem(int i) {
        return groups.get(i);
    }

    @NonNull
    @Override
    public LargeFileGroupHolder<T, E> onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LargeFileGroupHolder<T, E>(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_large_file_group, parent, false));
    }

    @NonNull
    @Override
    public LargeFileChildHolder<T> onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LargeFileChildHolder<T>(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_large_file_child, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(@NonNull LargeFileGroupHolder<T, E> holder, E group, boolean expanded) {
        // The base implementation runs before the holder fills in its own views.
        super.onBindGroupViewHolder(holder, group, expanded);
        holder.bind(group, expanded);
    }

    @Override
    public void onBindChildViewHolder(@NonNull LargeFileChildHolder<T> holder, E group, T child) {
        // Same order as for groups: base binding first, then the holder's content.
        super.onBindChildViewHolder(holder, group, child);
        holder.bind(child);
    }
}
