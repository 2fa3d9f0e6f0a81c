/*
 * Shows the auto-clean history when the background clean setting is on, and a closed-state panel
 * otherwise. The log panel is built once: it loads an AutoCleanLog, shows the formatted total and
 * the opened-days description, and attaches a RecyclerView adapter that reads rows straight from
 * that instance's list. The clear-all menu action zeroes the summary, disables itself, deletes the
 * stored rows and empties the same list before notifying the adapter.
 */
package com.talletia.storagecleanup.setting;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.storagecleanup.R;

public class AutoCleanLogsActivity extends ActivityZTE implements View.OnCreateContextMenuListener{
    private RecyclerView rvLogsList;

    private LogsListAdapter mLogsListAdapter;
    private View mViewLogLayout;
    private View mViewClosedLayout;
    /**
     * Guards the one-time setup in showLogLayout, so repeated calls only switch visibility.
     */
    private boolean logLayoutInit = false;
    private AutoCleanLog autoCleanLog;
    private MenuItem mClearAllItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_clean_logs_layout);

        initActionBar(getResources().getString(R.string.auto_clean), null);
        mViewLogLayout = findViewById(R.id.main_log_layout);
        mViewClosedLayout = findViewById(R.id.closed_log_layout);
        // Runs after both containers are found, since the show methods set their visibility.
        refreshLayout();
    }

    public void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setIcon(icon);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_clean_log_menu, menu);
        mClearAllItem = menu.findItem(R.id.clean_logs);
        return super.onCreateOptionsMenu(menu);
    }

    private void refreshLayout() {
        // Reads BACKGROUND_CLEAN_CACHE_ENABLE, which counts as on when unset.
        boolean autoClearOpen = ClearSettingFragment.autoClearOpen();
        if (!autoClearOpen) {
            showClosedLayout();
        } else {
            showLogLayout();

        }
    }

    private void showLogLayout() {
        mViewLogLayout.setVisibility(View.VISIBLE);
        mViewClosedLayout.setVisibility(View.GONE);
        if (logLayoutInit) return;
        logLayoutInit = true;
        rvLogsList = findViewById(R.id.rvLogsList);
        rvLogsList.setOnCreateContextMenuListener(this);
        // Created before getAutoCleanOpenedDays is called below, so the constructor has already
        // pulled the static lastCleanTime back to the oldest log.
        autoCleanLog = new AutoCleanLog();
        // The summary entry carries the total of all rows; formatting fills the value and unit
        // fields that the next two lines show.
        AutoCleanLog.Log all = autoCleanLog.getAllCleanLog().generateFormatSizeAndValue();
        ((TextView) findViewById(R.id.clean_size)).setText(all.getFormatValue());
        ((TextView) findViewById(R.id.clean_size_unit)).setText(all.getFormatUnit());
        ((TextView) findViewById(R.id.clean_description)).setText(getString(R.string.auto_clean_opened_description, AutoCleanLog.getAutoCleanOpenedDays(), all.formatSize()));
        // The adapter holds no data of its own; position i maps to element i of autoCleanLog's
        // list.
        mLogsListAdapter = new LogsListAdapter();
        try {
            rvLogsList.setAdapter(mLogsListAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.scrollToPosition(0);
            rvLogsList.setLayoutManager(manager);
        } catch (Exception e) {
            Log.e("ContentValues", "", e);
        }
    }

    private View updateThemeColor(View view) {
        int color = getCurrentThemeColor();
        if (view instanceof TextView) {
            ((TextView)view).setTextColor(color);
        }

        return view;
    }

    public static int getCurrentThemeColor() {
        return getContext().getColor(R.color.theme_default);
    }

    private static Context getContext() {
        return null;
    }

    private void showClosedLayout() {
        mViewLogLayout.setVisibility(View.GONE);
        mViewClosedLayout.setVisibility(View.VISIBLE);
    }

    class LogsListAdapter extends RecyclerView.Adapter<LogsListAdapter.ViewHolder>{

        public LogsListAdapter(){
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.auto_clean_list_item_log,viewGroup,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            AutoCleanLog.Log log = autoCleanLog.getAutoCleanLogs().get(i);
            viewHolder.dateTxt.setText(log.formatDate());
            viewHolder.sizeTxt.setText(log.formatSize());
        }

        @Override
        public int getItemCount() {
            return autoCleanLog.getAutoCleanLogs().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            public TextView dateTxt, sizeTxt;
            public ImageView backgroundImg;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                dateTxt = itemView.findViewById(R.id.date);
                sizeTxt = itemView.findViewById(R.id.clear_size);
                backgroundImg = itemView.findViewById(R.id.txt_background_img);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.clean_logs) {
            // The day count comes from the CLEAR_INFO preferences and the static lastCleanTime,
            // not from the stored rows, so it does not depend on the rows deleted below.
            long days = AutoCleanLog.getAutoCleanOpenedDays();
            ((TextView) findViewById(R.id.clean_size)).setText("0");
            ((TextView) findViewById(R.id.clean_size_unit)).setText("B");
            ((TextView) findViewById(R.id.clean_description)).setText(getString(R.string.auto_clean_opened_description, days, "0 B"));

            // mClearAllItem is set in onCreateOptionsMenu, which has run by the time a menu item
            // can be selected.
            mClearAllItem.setEnabled(false);
            AutoCleanLog.clearLog();
            // The adapter, and with it autoCleanLog, exists only if the log panel was built; on
            // the closed panel only the stored rows are deleted.
            if (mLogsListAdapter != null) {
                // Emptying this shared list is what makes getItemCount return 0 after the notify.
                autoCleanLog.getAutoCleanLogs().clear();
                mLogsListAdapter.notifyDataSetChanged();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
