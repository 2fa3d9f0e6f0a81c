/*
 * Lists the trash entries the user has placed on the cleanup white list and lets each one be
 * restored, that is, removed from the list. onCreate loads the entries once from ClearDBHelper
 * into mDataList, which the inner adapter shares with the activity. The adapter reads that list to
 * build rows; when a row's button is pressed, it deletes the entry from the database, removes it
 * from mDataList and refreshes the list. Each row shows a title and summary chosen by whether the
 * entry is an APK, and an icon chosen by a separate switch on the entry type.
 */
package com.talletia.storagecleanup.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.rules.TrashType;
import com.talletia.sdk.cleanup.utils.TrashUtils;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.largefile.SDUtils;
import com.talletia.storagecleanup.provider.clear.ClearDBHelper;
import com.talletia.storagecleanup.utils.ThemeUtils;

import java.util.ArrayList;

public class TrashWhiteListActivity extends ActivityZTE {
    private ListView mListView = null;
    private LayoutInflater mInflater = null;
    private Context mContext;
    /**
     * Loaded once in onCreate and changed only by the restore button; while it is null the adapter
     * reports zero rows.
     */
    private ArrayList<ClearDBHelper.WhiteTrash> mDataList = null;
    private BaseAdapter mAdapter;
    private PackageManager mPackageManager;
    /**
     * Made visible once in onCreate and not hidden again in this class.
     */
    private View empty_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.adaptDialogStyle(this);

        mPackageManager = this.getPackageManager();
        mContext = this;
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.common_list_layout);
        initActionBar(getString(R.string.trash_white_list), null);
        ProgressBar progress =
                (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable d = new ProgressDrawable();
        d.setTint(getResources().getColor(R.color.black_54));
        progress.setIndeterminateDrawable(d);
        empty_view = findViewById(R.id.empty_view);
        empty_view.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(android.R.id.list);
        View emptyView = findViewById(R.id.empty);
        // The list shows this view by itself whenever the adapter reports zero rows, for example
        // when the white list is empty or failed to load.
        mListView.setEmptyView(emptyView);
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.trash_white_list_tip);
        ((TextView) findViewById(R.id.empty_text)).setTextSize(15);
        
        // Loaded on the main thread before the adapter is attached, so the first layout pass
        // already has the data.
        mDataList = ClearDBHelper.getTrashWhiteList();

        mAdapter = new TrashWhiteListAdapter();
        mListView.setAdapter((TrashWhiteListAdapter) mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the title and icon and enables the up arrow, which onOptionsItemSelected turns into a
     * back press.
     */
    protected void initActionBar(String title, Drawable icon) {

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Caches a row's child views on the row's tag so recycled rows skip findViewById. mIcon holds
     * either an app icon or a round background, and mIconRes draws a resource image on top.
     */
    private static class BodyViewHolder {
        ImageView mIcon;
        ImageView mIconRes;
        TextView mTilte;
        TextView mSummary;
        Button mButton;
    }


    private class TrashWhiteListAdapter extends BaseAdapter {

        public TrashWhiteListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // A null list yields 0, so the adapter is safe to attach before or without data.
            if (mDataList != null) {
                return mDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Expects a position below getCount; the list view only asks for such positions.
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so ids shift when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Drawable d = null;
            final BodyViewHolder holder;
            // A recycled view is reused only if its tag is a holder; otherwise a new row is
            // inflated. Button visibility and label are set once at inflation, since every row
            // shows the same restore button.
            if (convertView != null && convertView.getTag() instanceof BodyViewHolder) {
                holder = (BodyViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.big_file_item, parent, false);
                holder = new BodyViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mIconRes = (ImageView) convertView.findViewById(R.id.icon_res);
                holder.mTilte = (TextView) convertView.findViewById(R.id.title_text);
                holder.mSummary = (TextView) convertView.findViewById(R.id.summary_text);
                holder.mButton = (Button) convertView.findViewById(R.id.button);
                holder.mButton.setVisibility(View.VISIBLE);
                holder.mButton.setText(R.string.restore_bulk);
                convertView.setTag(holder);
            }

            final ClearDBHelper.WhiteTrash whiteTrash = (ClearDBHelper.WhiteTrash) getItem(position);
            // A null entry returns the row unchanged, so a recycled view keeps whatever it showed
            // before.
            if (whiteTrash == null) {
                return convertView;
            }
            // APK entries store a literal name and a path in description, which SDUtils formats;
            // other types store keys that TrashUtils turns into display text.
            if (whiteTrash.type == TrashEntity.INDEX_APK) {
                holder.mTilte.setText(whiteTrash.name);
                holder.mSummary.setText(SDUtils.getPathStringV1(whiteTrash.description));
            } else {
                holder.mTilte.setText(TrashUtils.getTrashDescriptionByType(getBaseContext(), whiteTrash.name));
                holder.mSummary.setText(TrashUtils.getTrashDescriptionByType(getBaseContext(), whiteTrash.description));
            }

            // Clears both icons first because the row may be recycled from another entry. Without
            // this an old app icon could remain; case 1, for example, never sets mIcon's drawable.
            holder.mIcon.setBackground(null);
            holder.mIcon.setImageDrawable(null);
            holder.mIconRes.setImageResource(0);
            switch (whiteTrash.type) {
                // Type 0 shows the app's icon looked up by package. If the package is not
                // installed the lookup throws, d stays null, and a generic file image on the round
                // background is shown instead.
                case 0:
                    try {
                        d = mPackageManager.getApplicationIcon(whiteTrash.pkg);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (d != null) {
                        holder.mIcon.setImageDrawable(d);
                    } else {
                        holder.mIconRes.setImageResource(R.drawable.ic_file_big);
                        holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                    }
                    break;
                // Type 1 reads the trash kind from description: EmptyFolder and Log get their own
                // images, and any other value or an empty description gets the generic file image.
                case 1:
                    holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                    if (!TextUtils.isEmpty(whiteTrash.description)) {
                        if (whiteTrash.description.equals(TrashType.EmptyFolder.name())) {
                            holder.mIconRes.setImageResource(R.drawable.ic_clear_empty_folder);
                        } else if (whiteTrash.description.equals(TrashType.Log.name())) {
                            holder.mIconRes.setImageResource(R.drawable.ic_log_file_big);
                        } else {
                            holder.mIconRes.setImageResource(R.drawable.ic_file);
                        }
                    } else {
                        holder.mIconRes.setImageResource(R.drawable.ic_file);
                    }
                    break;
                case 2:
                    holder.mIconRes.setImageResource(R.drawable.ic_app_apk);
                    holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                    break;
                case 4:
                    holder.mIconRes.setImageResource(R.drawable.ic_delete_uninstall);
                    holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                    break;
                // Type 3 and any other unlisted type fall through to the large file image.
                default:
                    holder.mIconRes.setImageResource(R.drawable.ic_file_big);
                    holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                    break;
            }
            // A new listener is attached on every bind, capturing this row's entry and position,
            // so it always acts on the data bound most recently.
            holder.mButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        String packageName;
                        if (TextUtils.isEmpty(whiteTrash.pkg)) {
                            packageName = whiteTrash.description;
                        } else {
                            packageName = whiteTrash.pkg;
                        }
                        // Deletes the database row by type, package and description, then drops
                        // the entry from the in-memory list so the screen matches without a
                        // reload. notifyDataSetChanged rebinds the rows, which renews the captured
                        // positions. For example, removing position 1 of three entries moves the
                        // former position 2 to 1, and rebinding gives its button position 1.
                        ClearDBHelper.deleteTrashFromWhiteList(whiteTrash.type, whiteTrash.pkg,whiteTrash.description);
                        mDataList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            return convertView;
        }
    }
}
