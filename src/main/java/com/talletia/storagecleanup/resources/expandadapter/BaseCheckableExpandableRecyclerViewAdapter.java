/*
 * Keeps the check state of an expandable list in mCheckedSet, apart from the data. A click on a
 * checkable region works out the target state, lets CheckStatusChangeListener veto it, updates
 * mCheckedSet through setChecked and notifies the affected rows with CHECK_PAYLOAD. The payload
 * binds then only call setCheckMode, while full binds also set the click handlers again. A group's
 * mode is counted from mCheckedSet each time and never stored.
 */
package com.talletia.storagecleanup.resources.expandadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An expandable adapter whose children can be checked. The checked children are kept in one
 * list; a group shows none (0), some (1) or all (2) of its children checked. A tap on a checkable
 * region toggles it, unless the CheckStatusChangeListener intercepts the change.
 */
public abstract class BaseCheckableExpandableRecyclerViewAdapter<G extends BaseCheckableExpandableRecyclerViewAdapter.CheckableGroupItem<C>, C,
        GVH extends BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableGroupViewHolder<G>,
        CVH extends BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableChildViewHolder<C>>
        extends BaseExpandableRecyclerViewAdapter<G, C, GVH, CVH> {

    public static final int CHECK_MODE_NONE = 0;
    public static final int CHECK_MODE_PARTIAL = 1;
    public static final int CHECK_MODE_ALL = 2;
    private static final Object CHECK_PAYLOAD = new Object();

    /**
     * Entries are matched through CheckedItem.equals, so lookups take time linear in the number of
     * checked children; the copy-on-write list lets iteration continue while the selection
     * changes.
     */
    private final CopyOnWriteArrayList<CheckedItem<G, C>> mCheckedSet = new CopyOnWriteArrayList<>();
    private CheckStatusChangeListener<G, C> mCheckStatusChangeListener;
    /**
     * Starts at 0, which lets nothing be checked until it is set. A group check stops adding once
     * this count is reached, leaving that group PARTIAL.
     */
    private int mMaxCheckedNum;

    public void setMaxCheckedNum(int maxCheckedNum) {
        mMaxCheckedNum = maxCheckedNum;
    }

    public int getMaxCheckedNum() {
        return mMaxCheckedNum;
    }

    /**
     * The live list: changes made through it alter the selection but notify no rows.
     */
    public CopyOnWriteArrayList<CheckedItem<G, C>> getCheckedSet() {
        return mCheckedSet;
    }

    public int getSelectedCount() {
        return mCheckedSet.size();
    }

    public void setOnCheckStatusChangeListener(CheckStatusChangeListener<G, C> listener) {
        mCheckStatusChangeListener = listener;
    }

    /**
     * Clears the selection when every checkable child is checked, otherwise checks them all.
     */
    public void selectAllOrNoneToCheckedSet() {
        // getChildCount is taken as the size of getChildren for every group.
        int total = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            total += getGroupItem(i).getChildCount();
        }
        // For example, with mMaxCheckedNum 5 and three groups of 4 children, the threshold is
        // min(5, 12) = 5. With none checked, the else branch checks all 4 children of the first
        // group and 1 of the second, and the next call clears them all.
        if (getSelectedCount() >= Math.min(mMaxCheckedNum, total)) {
            mCheckedSet.clear();
        } else {
            for (int i = 0; i < getGroupCount(); i++) {
                setGroupChecked(getGroupItem(i), true);
            }
        }
        // Every row gets CHECK_PAYLOAD, so only the check marks are redrawn.
        notifyItemRangeChanged(0, getItemCount(), CHECK_PAYLOAD);
    }

    private boolean isChecked(G group, C child) {
        return mCheckedSet.contains(new CheckedItem<>(group, child));
    }

    private void setChecked(G group, C child, boolean checked) {
        CheckedItem<G, C> item = new CheckedItem<>(group, child);
        if (!checked) {
            mCheckedSet.remove(item);
        } else if (!mCheckedSet.contains(item) && mCheckedSet.size() < mMaxCheckedNum) {
            mCheckedSet.add(item);
        }
    }

    private void setGroupChecked(G group, boolean checked) {
        for (C child : group.getChildren()) {
            setChecked(group, child, checked);
        }
    }

    public int getGroupCheckedMode(G group) {
        int checked = 0;
        for (C child : group.getChildren()) {
            if (isChecked(group, child)) {
                checked++;
            }
        }
        if (checked == 0) {
            return CHECK_MODE_NONE;
        }
        // For example, 2 of 3 children checked gives PARTIAL; an empty group always gives NONE.
        return checked == group.getChildCount() ? CHECK_MODE_ALL : CHECK_MODE_PARTIAL;
    }

    private void notifyGroupChanged(G group, boolean withChildren) {
        // A negative position means the group is not in the list, and nothing is notified.
        int position = getGroupPosition(group);
        if (position >= 0) {
            // Child rows follow their group row, so an expanded group at position 4 with 3
            // children refreshes rows 4 to 7, while a collapsed one refreshes only row 4.
            int count = withChildren && isGroupExpanding(group) ? group.getChildCount() + 1 : 1;
            notifyItemRangeChanged(position, count, CHECK_PAYLOAD);
        }
    }

    @Override
    public void onBindGroupViewHolder(GVH holder, G group, boolean isExpand) {
        View region = holder.getCheckableRegion();
        if (region != null) {
            // Set again on every full bind and capturing this group, so a recycled holder acts on
            // the group it now shows.
            region.setOnClickListener(v -> {
                // Partial and none both lead to checking all; only a fully checked group is
                // unchecked.
                boolean target = getGroupCheckedMode(group) != CHECK_MODE_ALL;
                if (mCheckStatusChangeListener == null
                        || !mCheckStatusChangeListener.onInterceptGroupCheckStatusChange(group, target)) {
                    setGroupChecked(group, target);
                    notifyGroupChanged(group, true);
                }
                // mListener hears of the click even when the change was intercepted.
                if (mListener != null) {
                    mListener.onGroupCheckableRegionClicked(group);
                }
            });
        }
        holder.setCheckMode(getGroupCheckedMode(group), group);
    }

    @Override
    public void onBindChildViewHolder(CVH holder, G group, C child) {
        View region = holder.getCheckableRegion();
        if (region != null) {
            region.setOnClickListener(v -> {
                boolean target = !isChecked(group, child);
                if (mCheckStatusChangeListener == null
                        || !mCheckStatusChangeListener.onInterceptChildCheckStatusChange(group, child, target)) {
                    setChecked(group, child, target);
                    // The group row is refreshed too, since one child's change can move the
                    // group's mode between none, partial and all.
                    notifyGroupChanged(group, true);
                }
                if (mListener != null) {
                    mListener.onChildClicked(group, child);
                }
            });
        }
        // Child rows only ever get ALL or NONE.
        holder.setCheckMode(isChecked(group, child) ? CHECK_MODE_ALL : CHECK_MODE_NONE, child);
    }

    /**
     * A check change only sets the check mode again; other payloads bind the whole row.
     */
    @Override
    public void onBindGroupViewHolder(GVH holder, G group, boolean isExpand, List<Object> payloads) {
        // A payload list that holds CHECK_PAYLOAD alongside other payloads still gets only the
        // check refresh; an empty list means a full bind.
        if (payloads != null && payloads.contains(CHECK_PAYLOAD)) {
            holder.setCheckMode(getGroupCheckedMode(group), group);
        } else {
            onBindGroupViewHolder(holder, group, isExpand);
        }
    }

    @Override
    public void onBindChildViewHolder(CVH holder, G group, C child, List<Object> payloads) {
        if (payloads != null && payloads.contains(CHECK_PAYLOAD)) {
            holder.setCheckMode(isChecked(group, child) ? CHECK_MODE_ALL : CHECK_MODE_NONE, child);
        } else {
            onBindChildViewHolder(holder, group, child);
        }
    }

    public interface CheckableGroupItem<C> extends BaseGroupItem<C> {
        List<C> getChildren();
    }

    public abstract static class BaseCheckableGroupViewHolder<G> extends BaseGroupViewHolder {
        public BaseCheckableGroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * mode is CHECK_MODE_NONE, CHECK_MODE_PARTIAL or CHECK_MODE_ALL.
         */
        public abstract void setCheckMode(int mode, G group);

        /**
         * The view whose taps check or uncheck the whole group; null for none.
         */
        public abstract View getCheckableRegion();
    }

    public abstract static class BaseCheckableChildViewHolder<C> extends RecyclerView.ViewHolder {
        public BaseCheckableChildViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setCheckMode(int mode, C child);

        public abstract View getCheckableRegion();
    }

    public static class CheckedItem<G, C> {
        private final G groupItem;
        private final C childItem;

        public CheckedItem(G groupItem, C childItem) {
            this.groupItem = groupItem;
            this.childItem = childItem;
        }

        public G getGroupItem() {
            return groupItem;
        }

        public C getChildItem() {
            return childItem;
        }

        @Override
        public boolean equals(Object o) {
            // Objects.equals lets null groups or children match each other, and two equal children
            // of one group share one entry.
            return o instanceof CheckedItem && Objects.equals(groupItem, ((CheckedItem<?, ?>) o).groupItem)
                    && Objects.equals(childItem, ((CheckedItem<?, ?>) o).childItem);
        }

        @Override
        public int hashCode() {
            return Objects.hash(groupItem, childItem);
        }
    }

    public interface CheckStatusChangeListener<G, C> {
        /**
         * Returns true to keep the group's check state as it is.
         */
        boolean onInterceptGroupCheckStatusChange(G groupItem, boolean targetStatus);

        /**
         * Returns true to keep the child's check state as it is.
         */
        boolean onInterceptChildCheckStatusChange(G groupItem, C childItem, boolean targetStatus);
    }
}
