/*
 * Adapts a list of GroupInfo trash groups to an ExpandableListView, with a checkbox on every group
 * row and on every plain child row. setData replaces the list and redraws, and the count and item
 * getters treat a null list as empty. A child of type 0 is shown as a nested
 * ThirdLevelExpandListView, driven by a ChildExpandableListAdapter over that one child; other
 * children use the inflated multi-choice row. Checking a group cascades to its children and their
 * grandchildren, and checking a child recomputes its group's state. Both paths then call the
 * OnCheckedChangedListener and notifyDataSetChanged, so the visible rows rebind from the model.
 */
package com.talletia.storagecleanup.trash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.tempcommon.StringUtils;
import com.talletia.storagecleanup.utils.DebugMode;
import com.talletia.storagecleanup.utils.FeatureConfig;

import java.util.ArrayList;
import java.util.Collections;

public class GroupExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "MyExpandableListAdapter";

    /**
     * The groups being shown. This is null until setData is called, and it holds the caller's list
     * rather than a copy, so later edits to that list appear after the next notifyDataSetChanged.
     */
    private ArrayList<GroupInfo> mDataList;

    private Context mContext;

    private LayoutInflater layoutInflater;

    /**
     * Called after each group or child checkbox change and also passed to every nested
     * ChildExpandableListAdapter; when it is null, the calls are skipped.
     */
    private OnCheckedChangedListener listener;
    /**
     * Passed to nested adapters and called when a TrashEntity row is clicked while the white-list
     * feature is on; when it is null, clicks do nothing.
     */
    private TrashCleanupFragment.TrashItemClickListener mTrashClickListener;

    public GroupExpandableListAdapter(Context context, OnCheckedChangedListener listener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Only views bound after this call use the new listener; nested adapters built earlier keep
     * the one they were given.
     */
    public void setTrashClickListener(TrashCleanupFragment.TrashItemClickListener listener) {
        this.mTrashClickListener = listener;
    }

    /**
     * Passing null makes the adapter report zero groups and isEmpty true.
     */
    public void setData(ArrayList<GroupInfo> list) {
        this.mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns a shallow copy, so callers can reorder or remove entries without touching the
     * adapter, though the GroupInfo objects are shared. setData must have received a non-null list
     * first, because copying null throws.
     */
    public ArrayList<GroupInfo> getDataList() {
        return new ArrayList<>(mDataList);
    }

    @Override
    public int getGroupCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mDataList == null) {
            return 0;
        }

        // A null entry counts as a group with no children rather than failing.
        GroupInfo group = mDataList.get(groupPosition);
        if (group == null || group.getChildren() == null) {
            return 0;
        }

        return group.getChildren().size();
    }

    @Override
    public GroupInfo getGroup(int groupPosition) {
        return mDataList != null ? mDataList.get(groupPosition) : null;
    }

    @Override
    public ChildInfo getChild(int groupPosition, int childPosition) {
        if (mDataList == null) {
            return null;
        }

        GroupInfo group = mDataList.get(groupPosition);
        if (group == null || group.getChildren() == null) {
            return null;
        }

        return group.getChildren().get(childPosition);
    }

    /**
     * Ids are plain positions, so they shift whenever the list changes; hasStableIds returns false
     * to match.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first child of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        Log.i(TAG, "getGroupView g=" + groupPosition + " isExpanded=" + isExpanded);
        GroupViewHolder holder = null;
        // A given convertView is reused through the holder in its tag, which saves the
        // findViewById lookups.
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.common_group_items_multi_choice, null);
            holder = new GroupViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.checkbox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final GroupInfo group = getGroup(groupPosition);
        if (group != null) {
            // Maps the type code to a title: 2 gets apk_files, 0 app_cache, 1 cache_files, 4
            // uninstall_retail_cache, and any other value gets others.
            if (group.getType() == 2) {
                holder.title.setText(R.string.apk_files);
            } else if (group.getType() == 0) {
                holder.title.setText(R.string.app_cache);
            } else if (group.getType() == 1) {
                holder.title.setText(R.string.cache_files);
            } else if (group.getType() == 4) {
                holder.title.setText(R.string.uninstall_retail_cache);
            } else {
                holder.title.setText(R.string.others);
            }
            // The child count picks the plural form and is also the first format argument, and the
            // formatted total size is the second; for example, three children select the plural
            // form for 3 and print 3.
            int size = group.getChildren() != null ? group.getChildren().size() : 0;
            holder.summary.setText(mContext.getResources()
                    .getQuantityString(R.plurals.trash_group_size_summary,
                            size,
                            size,
                            StringUtils.byteConverse2GMK(group.getTotalSize())));

            // The listener is removed before setChecked so that restoring the state on a recycled
            // view does not fire the listener bound for the group that view showed before.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(group.isChecked());
            holder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.i(TAG, "group onCheckedChanged " + isChecked);
                            // Cascades to every child and, where present, every grandchild, so the
                            // whole subtree matches the group box.
                            group.setChecked(isChecked);
                            ArrayList<ChildInfo> children = group.getChildren();
                            if (children != null) {
                                for (ChildInfo child : children) {
                                    child.setChecked(isChecked);
                                    // an app-cache package row's items follow it
                                    if (child.hasGrandChildren()) {
                                        for (GrandChildInfo grandChild : child.getGrandChildren()) {
                                            grandChild.setChecked(isChecked);
                                        }
                                    }
                                }
                            }
                            if (listener != null) {
                                listener.onChanged(isChecked);
                            }
                            // Redraws so that the visible child rows pick up the cascaded state.
                            notifyDataSetChanged();
                        }
                    });
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        Log.i(TAG, "getChildView g=" + groupPosition + " c=" + childPosition);

        View retView = null;
        ChildInfo child = getChild(groupPosition, childPosition);
        // Type 0 children hold grandchildren and are drawn as a nested expandable list instead of
        // a plain row.
        boolean needExpand = child != null && child.getType() == 0;
        if (needExpand) {
            // A fresh nested list and adapter are built on every call and convertView is ignored,
            // so this branch does no recycling.
            ExpandableChildViewHolder holder = new ExpandableChildViewHolder();
            holder.expandableListView = new ThirdLevelExpandListView(mContext);

            ChildExpandableListAdapter childExpandableListAdapter = new ChildExpandableListAdapter(
                    mContext, listener);
            // The nested adapter gets this child only: its package row and that row's items.
            childExpandableListAdapter
                    .setData(new ArrayList<>(Collections.singletonList(child)));
            childExpandableListAdapter.setTrashClickListener(this.mTrashClickListener);
            holder.expandableListView.setAdapter(childExpandableListAdapter);

            retView = holder.expandableListView;
        } else {
            ChildViewHolder holder = null;

            // A recycled view is reused only when its tag is a ChildViewHolder; a nested list from
            // the type 0 branch carries no such tag, so a new row is inflated in its place.
            if (convertView != null && convertView.getTag() instanceof ChildViewHolder) {
                holder = (ChildViewHolder) convertView.getTag();
            } else {
                convertView = this.layoutInflater.inflate(R.layout.common_child_items_multi_choice,
                        null);
                holder = new GroupExpandableListAdapter.ChildViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.summary = (TextView) convertView.findViewById(R.id.summary);
                holder.checkbox = convertView.findViewById(R.id.checkbox);
                holder.icon = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }

            final ChildInfo c = getChild(groupPosition, childPosition);

            if (c != null) {
                holder.title.setText(c.getTitle(this.mContext));
                // Only rows whose user data is a TrashEntity show a size and get click handlers.
                if (c.getUserData() instanceof TrashEntity) {
                    TrashEntity trashEntity = (TrashEntity) c.getUserData();
                    holder.summary.setVisibility(View.VISIBLE);
                    holder.summary.setText(StringUtils.byteConverse2GMK(trashEntity.getFileSize()));
                    if (FeatureConfig.supportTrashWhiteList()) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mTrashClickListener != null) {
                                    mTrashClickListener.onItemClicked(trashEntity);
                                }
                            }
                        });
                    }
                    // In debug mode, a long press opens a debug dialog with the child type, the
                    // entity description and each rubbish key separated by blank lines; returning
                    // false leaves the long click unconsumed.
                    if(DebugMode.isDebugMode()) {
                        convertView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                String type = c.getType() + "-" + trashEntity.getDescription();
                                StringBuilder sb = new StringBuilder();
                                for (String item : trashEntity.getRubbishKey()) {
                                    sb.append(item);
                                    sb.append("\n\n");
                                }
                                TrashCleanupFragment.Companion.showDebugSettings(mContext, type, sb.toString());
                                return false;
                            }
                        });
                    }
                } else {
                    // A recycled view may still carry listeners from a TrashEntity row, so they
                    // are cleared and the row is made non-clickable.
                    holder.summary.setVisibility(View.GONE);
                    convertView.setOnClickListener(null);
                    convertView.setClickable(false);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                }
                holder.icon.setVisibility(View.VISIBLE);

                // Type 2 children get the default app icon, and every other type gets the log-file
                // drawable tinted with the theme color.
                if (c.getType() == 2) {
                    holder.icon.setImageResource(R.drawable.ic_app_default);
                } else {
                    Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_log_file);
                    if (drawable != null) {
                        drawable.setTint(mContext.getColor(R.color.theme_default));
                    }
                    holder.icon.setImageDrawable(drawable);
                }

                // As with the group box, the listener is detached first so that rebinding does not
                // fire a stale listener.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked(c.isChecked());
                holder.checkbox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                Log.i(TAG, "child onCheckedChanged " + isChecked);
                                c.setChecked(isChecked);
                                // The group counts as checked only when every child is checked,
                                // and a null child list counts as checked. For example, with three
                                // children, unchecking one sets the group to false, and checking
                                // it again while the other two are checked sets it back to true.
                                GroupInfo group = getGroup(groupPosition);
                                if (group != null) {
                                    boolean checked = true;
                                    ArrayList<ChildInfo> children = group.getChildren();
                                    if (children != null) {
                                        for (ChildInfo child : children) {
                                            if (!child.isChecked()) {
                                                checked = false;
                                                break;
                                            }
                                        }
                                    }
                                    group.setChecked(checked);
                                    if (listener != null) {
                                        // Reports the group's recomputed state, not the child's,
                                        // so checking one child while another stays unchecked
                                        // reports false.
                                        listener.onChanged(checked);
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }
            retView = convertView;
        }

        return retView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return mDataList == null || mDataList.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * Caches a group row's views and is stored as that row's tag.
     */
    public static class GroupViewHolder {
        public TextView title;

        public TextView summary;

        public CheckBox checkbox;
    }

    public static class ChildViewHolder {
        public TextView title;

        public TextView summary;

        public ImageView icon;

        public CheckBox checkbox;
    }

    /**
     * Holds the nested list for a type 0 child; it is created on each bind and never stored as a
     * tag.
     */
    public static class ExpandableChildViewHolder {
        public ExpandableListView expandableListView;
    }

    /**
     * Receives the new state after a group box toggles, or the recomputed group state after a
     * child box toggles.
     */
    interface OnCheckedChangedListener {
        void onChanged(boolean isChecked);
    }
}
