/*
 * Adapts a list of groups, each with child items, to the shared checkable expandable adapter. It
 * inflates the not-used-apps group and child layouts and lets the holders fill them after the base
 * class binds its check state. The limit on checked items is fixed at construction to the total
 * number of children across all groups.
 */
package com.talletia.storagecleanup.notusedapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.tempcommon.TempCommonFileChild;
import com.talletia.storagecleanup.tempcommon.TempCommonFileGroup;

import java.util.List;

public class NotUsedAppsAdapter<T extends TempCommonFileChild, E extends TempCommonFileGroup<T>>
        extends BaseCheckableExpandableRecyclerViewAdapter<E, T,
                NotUsedAppsGroupHolder<T, E>, NotUsedAppsChildHolder<T>> {
    private List<E> groups;

    /**
     * groups must be non-null. For example, two groups with 3 and 2 children give a checked limit
     * of 5.
     */
    public NotUsedAppsAdapter(List<E> groups) {
        this.groups = groups;
        int count = 0;
        if (!this.groups.isEmpty()) {
            for (E e : this.groups) {
                count += e.getChildCount();
            }
        }
        setMaxCheckedNum(count);
    }

    public List<E> getGroups() {
        return groups;
    }

    /**
     * Swaps the list without recomputing the checked limit or notifying the adapter, so the caller
     * must refresh the view.
     */
    public void setGroups(List<E> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public E getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public NotUsedAppsGroupHolder<T, E> onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_not_used_apps_group, parent, false);
        return new NotUsedAppsGroupHolder<>(itemView);
    }

    @Override
    public NotUsedAppsChildHolder<T> onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_not_used_apps_child, parent, false);
        return new NotUsedAppsChildHolder<T>(itemView);
    }

    @Override
    public void onBindGroupViewHolder(NotUsedAppsGroupHolder<T, E> holder, E group, boolean isExpand) {
        // The base call runs first so its check handling is applied before the holder writes text
        // and icons.
        super.onBindGroupViewHolder(holder, group, isExpand);
        holder.bind(group, isExpand);
    }

    @Override
    public void onBindChildViewHolder(NotUsedAppsChildHolder<T> holder, E group, T child) {
        super.onBindChildViewHolder(holder, group, child);
        holder.bind(child);
    }
}
