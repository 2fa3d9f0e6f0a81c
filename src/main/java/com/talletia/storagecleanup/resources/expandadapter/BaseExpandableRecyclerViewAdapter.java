/*
 * Flattens a list of groups into RecyclerView rows, where a group's children show only while the
 * group is in mExpandGroupSet. getItemCount, getGroupPosition and translate each walk the groups
 * in order, after an optional header row, counting one row per group plus its children when it is
 * expanded. getItemViewType and onCreateViewHolder send each row to a producer or to the subclass,
 * and onBindViewHolder translates the position again to find the group and child. Tapping a group
 * row toggles the set, announces the inserted or removed children, then rebinds the row with
 * EXPAND_PAYLOAD.
 */
package com.talletia.storagecleanup.resources.expandadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter over groups that expand to show their children. The rows are, in order:
 * the header (if any), then each group followed by its children while it is expanded; with no
 * groups, the empty view instead.
 */
public abstract class BaseExpandableRecyclerViewAdapter<G extends BaseExpandableRecyclerViewAdapter.BaseGroupItem<C>, C,
        GVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both derive from VIEW_TYPE_EMPTY (1 << 30): group is 1 << 28 and child is 1 << 27, so all
     * four view types differ, the header being 1 << 29.
     */
    static final int TYPE_GROUP = ViewProducer.VIEW_TYPE_EMPTY >> 2;
    static final int TYPE_CHILD = ViewProducer.VIEW_TYPE_EMPTY >> 3;
    /**
     * A private marker: its presence in a bind's payloads means a tap changed the group row's
     * expand state.
     */
    private static final Object EXPAND_PAYLOAD = new Object();

    /**
     * A HashSet, so expand state follows G's equals and hashCode; a group object equal to an
     * expanded one counts as expanded too.
     */
    protected final Set<G> mExpandGroupSet = new HashSet<>();
    private ViewProducer mEmptyViewProducer;
    private ViewProducer mHeaderViewProducer;
    private boolean mShowHeaderWhenEmpty;
    protected ExpandableRecyclerViewOnClickListener<G, C> mListener;

    public abstract int getGroupCount();

    public abstract G getGroupItem(int groupIndex);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int childViewType);

    public abstract void onBindGroupViewHolder(GVH holder, G group, boolean isExpand);

    public abstract void onBindChildViewHolder(CVH holder, G group, C child);

    /**
     * Binds a partial change; without a payload this subclass knows, it binds the whole row.
     */
    public void onBindGroupViewHolder(GVH holder, G group, boolean isExpand, List<Object> payloads) {
        onBindGroupViewHolder(holder, group, isExpand);
    }

    public void onBindChildViewHolder(CVH holder, G group, C child, List<Object> payloads) {
        onBindChildViewHolder(holder, group, child);
    }

    public void setEmptyViewProducer(ViewProducer producer) {
        mEmptyViewProducer = producer;
        notifyDataSetChanged();
    }

    public void setHeaderViewProducer(ViewProducer producer, boolean showWhenEmpty) {
        mHeaderViewProducer = producer;
        mShowHeaderWhenEmpty = showWhenEmpty;
        notifyDataSetChanged();
    }

    public void setListener(ExpandableRecyclerViewOnClickListener<G, C> listener) {
        mListener = listener;
    }

    public boolean isGroupExpanding(G group) {
        return mExpandGroupSet.contains(group);
    }

    public void expandGroup(G group) {
        // Adds only, and does nothing for a group that is not expandable or already in the set,
        // since add then returns false.
        if (group.isExpandable() && mExpandGroupSet.add(group)) {
            notifyDataSetChanged();
        }
    }

    private boolean isEmpty() {
        return getGroupCount() == 0 && mEmptyViewProducer != null;
    }

    private int headerCount() {
        // Gives at most one header row, so the header can only sit at position 0.
        return mHeaderViewProducer != null && (getGroupCount() > 0 || mShowHeaderWhenEmpty) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: with the header shown, group 0 expanded with 3 children and group 1 collapsed,
        // the count is 1 + (1 + 3) + (1 + 0) = 6 rows.
        int count = headerCount() + (isEmpty() ? 1 : 0);
        for (int i = 0; i < getGroupCount(); i++) {
            G group = getGroupItem(i);
            count += 1 + (isGroupExpanding(group) ? group.getChildCount() : 0);
        }
        return count;
    }

    /**
     * The adapter position of a group's row, or -1 when the group is not shown.
     */
    protected int getGroupPosition(G group) {
        int position = headerCount();
        for (int i = 0; i < getGroupCount(); i++) {
            G item = getGroupItem(i);
            if (item.equals(group)) {
                return position;
            }
            position += 1 + (isGroupExpanding(item) ? item.getChildCount() : 0);
        }
        return -1;
    }

    /**
     * Returns {group index, child index} for a group or child row (child index -1 for a group),
     * or null for the header and the empty view.
     */
    private int[] translate(int position) {
        // rest counts rows past the header. In the getItemCount example, position 3 gives rest 2,
        // which falls in group 0's children as {0, 1}; position 5 gives rest 4, which passes group
        // 0's four rows and reaches group 1 at rest 0 as {1, -1}.
        int rest = position - headerCount();
        for (int i = 0; i < getGroupCount() && rest >= 0; i++) {
            if (rest == 0) {
                return new int[]{i, -1};
            }
            G group = getGroupItem(i);
            int children = isGroupExpanding(group) ? group.getChildCount() : 0;
            if (rest <= children) {
                return new int[]{i, rest - 1};
            }
            rest -= children + 1;
        }
        // Reached for the empty-view row, which sits where the first group row would be.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return ViewProducer.VIEW_TYPE_HEADER;
        }
        int[] index = translate(position);
        if (index == null) {
            return ViewProducer.VIEW_TYPE_EMPTY;
        }
        return index[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // The header and empty types are returned only while their producer is set, as checked
            // in headerCount and isEmpty.
            case ViewProducer.VIEW_TYPE_HEADER:
                return mHeaderViewProducer.onCreateViewHolder(parent);
            case ViewProducer.VIEW_TYPE_EMPTY:
                return mEmptyViewProducer.onCreateViewHolder(parent);
            case TYPE_GROUP:
                return onCreateGroupViewHolder(parent, viewType);
            default:
                return onCreateChildViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null payload list takes the full bind path, which also sets the click listeners.
        onBindViewHolder(holder, position, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int type = holder.getItemViewType();
        if (type == ViewProducer.VIEW_TYPE_HEADER) {
            mHeaderViewProducer.onBindViewHolder(holder);
        } else if (type == ViewProducer.VIEW_TYPE_EMPTY) {
            mEmptyViewProducer.onBindViewHolder(holder);
        } else {
            int[] index = translate(position);
            G group = getGroupItem(index[0]);
            if (type == TYPE_GROUP) {
                bindGroupViewHolder((GVH) holder, group, payloads);
            } else {
                bindChildViewHolder((CVH) holder, group, group.getChildAt(index[1]), payloads);
            }
        }
    }

    protected void bindGroupViewHolder(final GVH holder, final G group, List<Object> payloads) {
        boolean isExpand = isGroupExpanding(group);
        // A partial bind leaves the click listeners from the last full bind in place; they read
        // the expand state when tapped.
        if (payloads != null && !payloads.isEmpty()) {
            if (payloads.contains(EXPAND_PAYLOAD)) {
                // Only tap toggles send EXPAND_PAYLOAD; expandGroup refreshes the whole list
                // instead, so it does not reach this call.
                holder.onExpandStatusChanged(this, isExpand);
            }
            onBindGroupViewHolder(holder, group, isExpand, payloads);
            return;
        }
        View groupView = holder.getGroupView();
        groupView.setOnLongClickListener(v -> mListener != null && mListener.onGroupLongClicked(group));
        groupView.setOnClickListener(v -> {
            // Read at tap time rather than using the bind-time isExpand, since payload rebinds do
            // not replace this listener.
            boolean expanded = isGroupExpanding(group);
            // A listener that returns true from onInterceptGroupExpandEvent keeps the state as it
            // is; onGroupClicked below still runs.
            if (group.isExpandable() && (mListener == null || !mListener.onInterceptGroupExpandEvent(group, expanded))) {
                // The group's own row does not move when its children change, so this position
                // holds before and after the toggle.
                int position = getGroupPosition(group);
                if (expanded) {
                    // The set changes before the notify, so getItemCount already reports the new
                    // total. Example: a group at position 4 with 3 children removes rows 5 to 7.
                    mExpandGroupSet.remove(group);
                    notifyItemRangeRemoved(position + 1, group.getChildCount());
                } else {
                    mExpandGroupSet.add(group);
                    notifyItemRangeInserted(position + 1, group.getChildCount());
                }
                notifyItemChanged(position, EXPAND_PAYLOAD);
            }
            if (mListener != null) {
                mListener.onGroupClicked(group);
            }
        });
        onBindGroupViewHolder(holder, group, isExpand);
    }

    protected void bindChildViewHolder(CVH holder, final G group, final C child, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            onBindChildViewHolder(holder, group, child, payloads);
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onChildClicked(group, child);
            }
        });
        onBindChildViewHolder(holder, group, child);
    }

    /**
     * getChildCount is read on every count and position walk, and getChildAt must accept indexes
     * from 0 to that count minus 1.
     */
    public interface BaseGroupItem<C> {
        int getChildCount();

        C getChildAt(int childIndex);

        boolean isExpandable();
    }

    /**
     * GVH extends this class, and getGroupView returns the view that gets the adapter's tap and
     * long-press listeners.
     */
    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {
        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called when the group row is tapped to expand (true) or fold (false).
         */
        protected abstract void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding);

        /**
         * The view whose taps expand and fold the group.
         */
        protected abstract View getGroupView();
    }

    public interface ExpandableRecyclerViewOnClickListener<G, C> {
        /**
         * Returns true when the long click is consumed.
         */
        boolean onGroupLongClicked(G groupItem);

        /**
         * Returns true to keep the group from expanding or folding.
         */
        boolean onInterceptGroupExpandEvent(G groupItem, boolean isExpand);

        void onGroupClicked(G groupItem);

        void onChildClicked(G groupItem, C childItem);

        void onGroupCheckableRegionClicked(G groupItem);
    }
}
