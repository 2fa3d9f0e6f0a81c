/*
 * Adapter for a two-level ExpandableListView of trash results: each group is a ChildInfo, and its
 * rows are that group's GrandChildInfo entries. setData swaps in the caller's list and refreshes,
 * and the views read titles, sizes and check state straight from those objects. Checking a group
 * checks all its children, and checking a child recomputes whether the whole group is checked.
 * Both report to the OnCheckedChangedListener before redrawing. Child rows with a TrashEntity also
 * get an optional tap hook and a debug long-press.
 */
package com.talletia.storagecleanup.trash;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.tempcommon.StringUtils;
import com.talletia.storagecleanup.utils.AppUtils;
import com.talletia.storagecleanup.utils.DebugMode;
import com.talletia.storagecleanup.utils.FeatureConfig;

import java.util.ArrayList;

/** 一个ExpandableListView的adapter */
public class ChildExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ChildExpandableListAdapter";

    private final Context mContext;
    private final LayoutInflater layoutInflater;

    /**
     * The list from setData is held as given, so the setChecked calls below change the caller's
     * ChildInfo and GrandChildInfo objects.
     */
    private ArrayList<ChildInfo> mDataList;

    /**
     * Told the resulting state after any checkbox change; may be null.
     */
    private GroupExpandableListAdapter.OnCheckedChangedListener listener;
    /**
     * Receives taps on TrashEntity rows. It is set after construction and may stay null.
     */
    private TrashCleanupFragment.TrashItemClickListener mTrashClickListener;

    public ChildExpandableListAdapter(Context context, GroupExpandableListAdapter.OnCheckedChangedListener listener) {
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.listener = listener;
    }

    public void setData(ArrayList<ChildInfo> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setTrashClickListener(TrashCleanupFragment.TrashItemClickListener listener) {
        this.mTrashClickListener = listener;
    }

    /**
     * Returns a shallow copy, so callers can reorder it without touching the adapter but still
     * share the item objects. Before setData has been called it throws NullPointerException.
     */
    public ArrayList<ChildInfo> getDataList() {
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

        ChildInfo groupInfo = mDataList.get(groupPosition);
        if (groupInfo == null) {
            return 0;
        }
        // A group whose child list is null or empty shows no rows.
        return groupInfo.hasGrandChildren() ? groupInfo.getGrandChildren().size() : 0;
    }

    @Override
    public ChildInfo getGroup(int groupPosition) {
        return mDataList != null ? mDataList.get(groupPosition) : null;
    }

    @Override
    public GrandChildInfo getChild(int groupPosition, int childPosition) {
        if (null == mDataList) {
            return null;
        }

        ChildInfo groupInfo = mDataList.get(groupPosition);
        if (groupInfo == null) {
            return null;
        }
        return groupInfo.getGrandChildren() != null ? groupInfo.getGrandChildren().get(childPosition) : null;
    }

    /**
     * All ids here and in the combined-id methods are 0, and hasStableIds is false, so ids carry
     * no row identity.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.i(TAG, "getGroupView g=" + groupPosition + " isExpanded=" + isExpanded);
        View view = convertView;
        GroupViewHolder viewHolder;
        // A view is inflated only when convertView is null, and its holder is kept in the tag.
        // Recycled views read the holder back.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.common_child_items_multi_choice, null);
            viewHolder = new GroupViewHolder();
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.icon = view.findViewById(R.id.icon);
            viewHolder.summary = view.findViewById(R.id.summary);
            viewHolder.checkbox = view.findViewById(R.id.checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) view.getTag();
        }

        final ChildInfo groupInfo = getGroup(groupPosition);
        if (groupInfo != null) {
            {

                viewHolder.icon.setVisibility(View.VISIBLE);
                // The group title is looked up as an app. When AppUtils finds one, its name and
                // icon replace the raw title and the default icon.
                AppUtils.AppInfo appInfo = AppUtils.getAppInfo(mContext, groupInfo.getTitle(mContext));
                if (appInfo != null) {
                    viewHolder.title.setText(appInfo.appName);
                    viewHolder.icon.setImageDrawable(appInfo.appIcon);
                } else {
                    viewHolder.title.setText(groupInfo.getTitle(mContext));
                    viewHolder.icon.setImageResource(R.drawable.ic_app_default);
                }
            }
            int childrenCount = getChildrenCount(groupPosition);
            // The plural form follows the number of child rows, with that count and the group size
            // as arguments. For example, 3 rows and 2,500,000,000 bytes give 3 and "2.5GB" when
            // UNIT_SIZE is 1000.
            viewHolder.summary.setText(mContext.getResources().getQuantityString(R.plurals.trash_group_size_summary, childrenCount, childrenCount, StringUtils.byteConverse2GMK(groupInfo.getTotalSize())));
            // The old listener is removed before setChecked. A recycled view still holds the
            // listener bound to its previous group, and setting the state would fire it against
            // that group.
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            viewHolder.checkbox.setChecked(groupInfo.isChecked());
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Log.i(TAG, "group onCheckedChanged " + b);
                    // The new state is copied onto every child, then reported and redrawn so the
                    // child checkboxes follow.
                    groupInfo.setChecked(b);

                    ArrayList<GrandChildInfo> grandChildInfos = groupInfo.getGrandChildren();
                    if (grandChildInfos != null) {
                        for (GrandChildInfo grandChildInfo : grandChildInfos) {
                            grandChildInfo.setChecked(b);
                        }
                    }
                    if (listener != null) {
                        listener.onChanged(b);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.i(TAG, "getChildView g=" + groupPosition + " c=" + childPosition);
        View view = convertView;
        ChildViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.common_child_items_multi_choice, null);
            viewHolder = new ChildViewHolder();
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.summary = view.findViewById(R.id.summary);
            viewHolder.checkbox = view.findViewById(R.id.checkbox);
            viewHolder.icon = view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) view.getTag();
        }

        final GrandChildInfo c = getChild(groupPosition, childPosition);
        if (c != null) {
            // Handlers are cleared first because a recycled view may keep listeners from another
            // row. Only TrashEntity rows get them set again.
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            if (c.getUserData() instanceof TrashEntity) {
                final TrashEntity trashEntity = (TrashEntity) c.getUserData();
                // Taps reach mTrashClickListener only when FeatureConfig.supportTrashWhiteList is
                // true.
                if (FeatureConfig.supportTrashWhiteList()) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (null != mTrashClickListener) {
                                mTrashClickListener.onItemClicked(trashEntity);
                            }
                        }
                    });
                }
                if (DebugMode.isDebugMode()) {
                    // In debug mode a long press shows the type and description, then each rubbish
                    // key separated by blank lines. Returning false leaves the long click
                    // unconsumed.
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            String type = c.getType() + "-" + trashEntity.getDescription();
                            StringBuilder dis = new StringBuilder();
                            for (String str : trashEntity.getRubbishKey()) {
                                dis.append(str);
                                dis.append("\n\n");
                            }
                            TrashCleanupFragment.Companion.showDebugSettings(mContext, type, dis.toString());
                            return false;
                        }
                    });
                }
            }

            viewHolder.title.setText(c.getTitle());
            // Only TrashEntity rows show a size, taken from the entity's file size rather than
            // GrandChildInfo.getTotalSize. Other rows hide the summary.
            if (c.getUserData() instanceof TrashEntity) {
                TrashEntity trashEntity = (TrashEntity) c.getUserData();
                viewHolder.summary.setVisibility(View.VISIBLE);
                viewHolder.summary.setText(StringUtils.byteConverse2GMK(trashEntity.getFileSize()));
            } else {
                viewHolder.summary.setVisibility(View.GONE);
            }
            // 类型2为隐藏应用缓存，使用默认图标
            if (c.getType() == 2 && c.getUserData() instanceof TrashEntity) {
                TrashEntity trashEntity = (TrashEntity) c.getUserData();
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(R.drawable.ic_app_default);
            }

            viewHolder.checkbox.setOnCheckedChangeListener(null);
            viewHolder.checkbox.setChecked(c.isChecked());
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Log.i(TAG, "child onCheckedChanged " + b);
                    // The child's new state is stored before the scan, so the group turns checked
                    // only when this change completes the set. A group with no child list counts
                    // as all checked.
                    c.setChecked(b);

                    ChildInfo groupInfo1 = getGroup(groupPosition);
                    if (groupInfo1 != null) {
                        boolean checkAll = true;
                        ArrayList<GrandChildInfo> grandChildInfos = groupInfo1.getGrandChildren();
                        if (grandChildInfos != null) {
                            for (GrandChildInfo grandChildInfo : grandChildInfos) {
                                if (!grandChildInfo.isChecked()) {
                                    checkAll = false;
                                    break;
                                }
                            }
                        }
                        groupInfo1.setChecked(checkAll);
                        if (listener != null) {
                            // The listener gets the group's resulting state, not the child's.
                            // Unchecking one of three children reports false, and checking the
                            // last unchecked one reports true.
                            listener.onChanged(checkAll);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Both holders have the same fields over the same layout. getGroupView uses this one and
     * getChildView uses ChildViewHolder.
     */
    public static class GroupViewHolder {
        public TextView title;
        public TextView summary;
        public CheckBox checkbox;
        public ImageView icon;
    }

    public static class ChildViewHolder {
        public TextView title;
        public TextView summary;
        public CheckBox checkbox;
        public ImageView icon;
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

    @Override
    public boolean isEmpty() {
        // Matches getGroupCount: null or empty data counts as empty.
        return mDataList == null || mDataList.isEmpty();
    }
}
