/*
 * Shows the apps reported by NotUsedAppsViewModel as an expandable list, with a loading spinner
 * until the first list arrives. Each list from the view model, or an empty list when usage-access
 * permission is missing, goes through a Handler message delayed by 500 ms, which hides the
 * spinner, rebuilds the adapter, toggles the check-all menu item and reports the checked set back
 * to the view model. Tapping an app opens the system uninstall screen for its package, and a
 * progress dialog follows uninstall progress published by the view model. The handler is created
 * in onCreate because setupData, run from onViewCreated, already posts to it.
 */
package com.talletia.storagecleanup.notusedapp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.widget.ProgressBarZTE;
import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.firebase.EventDebugManager;
import com.talletia.storagecleanup.firebase.UserEvent;
import com.talletia.storagecleanup.resources.base.BaseFragment;
import com.talletia.storagecleanup.resources.expandadapter.BaseExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.resources.expandadapter.ViewProducer;
import com.talletia.storagecleanup.tempcommon.HSProgressDialog;
import com.talletia.storagecleanup.utils.PermissionsUtil;
import com.talletia.storagecleanup.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NotUsedAppsFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "NotUsedAppsFragment";
    /**
     * Created lazily by initProgressDialog or showProgressDialog and reused afterwards; the
     * view-model observers touch it only while it is showing.
     */
    HSProgressDialog mProgressDialog;
    NotUsedAppsViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private ProgressBarZTE mLoadProgressBar;
    private MenuItem mAllCheckItem;
    private NotUsedAppsAdapter<NotUsedAppsChild, NotUsedAppsGroup<NotUsedAppsChild>> mAdapter;
    private TextView mOperateText2;

    /**
     * Message codes for the handler; each list update is sent 500 ms late and any pending update
     * is removed first, so only the newest list within that window reaches the adapter.
     */
    private static final int SIGNAL_UPDATE_LIST = 1119;
    private static final int DELAY_TIME_UPDATE_LIST = 500;
    private static final int SIGNAL_DISMISS_LOADING_PROGRESS = 1120;
    /**
     * Fallback delay after which the spinner is hidden even if no list has arrived.
     */
    private static final int DELAY_TIME_DISMISS_LOADING_PROGRESS = 5000;
    private NotUsedAppsHandler mHandler;

    public NotUsedAppsFragment() {
        super(R.layout.layout_not_used_apps_expand_list);
    }

    /**
     * Selects all or none of the items and refreshes the selection content.
     */
    public void execCheckAll() {
        // mAdapter stays null until the first SIGNAL_UPDATE_LIST is handled, so check-all before
        // the list loads does nothing.
        if (mAdapter != null) {
            mAdapter.selectAllOrNoneToCheckedSet();
            updateSelectContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because setupData posts to mHandler.
        initBefore();
        // Scoped to the host activity, so the same view model outlives this fragment's view and is
        // shared with anything that asks the activity's provider for this class.
        mViewModel = new ViewModelProvider(getActivity())
                .get(NotUsedAppsViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupView has to run before setupData so that mRecyclerView and mLoadProgressBar exist
        // when the delayed list message is handled.
        initMenu();
        setupView();
        setupData();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Without usage-access permission nothing is reloaded; a visible spinner is hidden after
        // the short 500 ms delay instead of the 5 s one.
        if (getContext() != null && !PermissionsUtil.hasPackageUsagePermission(getContext())) {
            if (mHandler != null && mLoadProgressBar != null && mLoadProgressBar.getVisibility() == View.VISIBLE) {
                mHandler.sendEmptyMessageDelayed(SIGNAL_DISMISS_LOADING_PROGRESS, DELAY_TIME_UPDATE_LIST);
            }

            return;
        }

        if (mViewModel != null) {
            // With permission, data is reloaded on every resume, and the notUsedAppData observer
            // posts whatever list the view model then publishes.
            mViewModel.refreshData();
        }

        if (mHandler != null && mLoadProgressBar != null && mLoadProgressBar.getVisibility() == View.VISIBLE) {
            // Hides the spinner after 5 s even if no list is delivered in time.
            mHandler.sendEmptyMessageDelayed(SIGNAL_DISMISS_LOADING_PROGRESS,
                    DELAY_TIME_DISMISS_LOADING_PROGRESS);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops pending update and dismiss messages so that none of them reaches handleMsg
            // after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Passes the checked items to the view model and refreshes the check-all icon.
     */
    public void updateSelectContent() {
        if (null != mAdapter) {
            // Passes the adapter's current checked set to the view model; mViewModel is set in
            // onCreate.
            mViewModel.updateSelectContent(mAdapter.getCheckedSet());
        }
        setMenuItemIcon(mAllCheckItem);
    }

    private void setMenuItemVisible(MenuItem item, boolean visible) {
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void setMenuItemIcon(MenuItem item) {
        Zlog.d(TAG, "getSelectedCount = " + mAdapter.getSelectedCount()
                + ", getMaxCheckedNum = " + mAdapter.getMaxCheckedNum() + "item = " + mAllCheckItem);

        if (mAllCheckItem != null && null != mAdapter) {
            // Shows the filled icon only when every checkable item is selected, for example 5 of
            // 5; with 3 of 5 the off icon is shown.
            mAllCheckItem.setIcon((mAdapter.getSelectedCount() == mAdapter.getMaxCheckedNum()) ?
                    com.talletia.storagecleanup.resources.R.drawable.ic_check_all
                    : com.talletia.storagecleanup.resources.R.drawable.ic_check_all_off);
        }
    }


    private void dismissLoadProgress(ProgressBar bar) {
        // Does nothing if the bar is already gone, so both message kinds can call it without
        // checking first.
        if (null != bar && bar.getVisibility() != View.GONE) {
            bar.setVisibility(View.GONE);
        }
    }

    private void setupData() {

        Context context = getContext();
        // Without permission an empty list is posted, so the adapter shows its empty view instead
        // of an endless spinner.
        if (context != null && !PermissionsUtil.hasPackageUsagePermission(context)) {
            List<NotUsedAppsGroup<NotUsedAppsChild>> appData = new ArrayList<>();

            mHandler.removeMessages(SIGNAL_UPDATE_LIST);
            mHandler.sendMessageDelayed(Message.obtain(mHandler, SIGNAL_UPDATE_LIST,
                    appData), DELAY_TIME_UPDATE_LIST);
        }

        mViewModel.notUsedAppData.observe(getViewLifecycleOwner(), appData -> {

            // A null list only hides the check-all item; the spinner and adapter stay as they are.
            if (appData == null) {
                setMenuItemVisible(mAllCheckItem, false);
                return;
            }

            Zlog.d(TAG, "updateAdapter data=" + " => "
                    + appData.size());

            // Removing the pending update first means a burst of emissions produces a single
            // adapter rebuild 500 ms after the last one.
            mHandler.removeMessages(SIGNAL_UPDATE_LIST);
            mHandler.sendMessageDelayed(Message.obtain(mHandler, SIGNAL_UPDATE_LIST,
                    appData), DELAY_TIME_UPDATE_LIST);
        });

        mViewModel.curUninstallPkg.observe(getViewLifecycleOwner(), curDeletePkg -> {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    // Shows the name of the package currently being uninstalled, formatted into
                    // the uninstalling_app string.
                    mProgressDialog.setMessage(getString(R.string.uninstalling_app, curDeletePkg));
                }
            }
        });
        mViewModel.uninstallProgress.observe(getViewLifecycleOwner(), deleteProgress -> {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    // -1 marks the end of a batch: the list is reloaded and the dialog dismissed;
                    // any other value is shown as progress.
                    if (deleteProgress == -1) {
                        mViewModel.refreshData();
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog.setProgress(deleteProgress);
                }

            }
        });
    }


    private void uninstallAppBySystemUI(String pkgName) {
        Zlog.i(TAG, "uninstallAppBySystemUI");
        // An ACTION_DELETE intent with a package: URI brings up the system's own uninstall
        // confirmation; NEW_TASK is set so it starts in a task of its own.
        final Uri packageURI = Uri.parse("package:" + pkgName);
        final Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the dialog only once and reuses it; the back key can cancel it but a touch outside
     * cannot. Its maximum equals the selected count, so progress counts apps.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new HSProgressDialog(getContext());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnDismissListener(dialog -> {
                // empty
            });
        }
        mProgressDialog.setMessage("");
        mProgressDialog.setMax(mAdapter.getSelectedCount());

        mProgressDialog.show();
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new HSProgressDialog(getContext());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);

            mProgressDialog.setOnDismissListener(dialog -> {
                // empty
            });

        }

        // Same setup as initProgressDialog, with the delete title added.
        mProgressDialog.setTitle(R.string.delete);
        mProgressDialog.setMessage("");
        mProgressDialog.setMax(mAdapter.getSelectedCount());
        mProgressDialog.show();
    }

    /**
     * what: 1119 updateAdapter data
     * what: 1120 dismiss the LoadProgress
     */
    private void handleMsg(Message msg) {
        // The cast is unchecked and relies on every sender putting a list of groups in obj; a null
        // obj is ignored.
        if (msg.what == SIGNAL_UPDATE_LIST && msg.obj != null) {
            //noinspection unchecked
            List<NotUsedAppsGroup<NotUsedAppsChild>> appData = (List<NotUsedAppsGroup<NotUsedAppsChild>>) msg.obj;

            dismissLoadProgress(mLoadProgressBar);

            // Check-all is offered only when at least one group is present.
            setMenuItemVisible(mAllCheckItem, !appData.isEmpty());
            // extra is the label formatted into the empty-view text, and the drawable is the
            // empty-view image.
            setupAdapter(appData, getString(R.string.unusual_app),
                    getContext().getDrawable(R.drawable.ic_app_apk));

            // Brings the view model and the check-all icon in line with the newly built adapter's
            // selection.
            updateSelectContent();
        } else if (msg.what == SIGNAL_DISMISS_LOADING_PROGRESS) {
            dismissLoadProgress(mLoadProgressBar);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initBefore() {
        // onCreate runs on the main thread, so the handler delivers its messages there.
        mHandler = new NotUsedAppsHandler(Looper.myLooper(), new WeakReference<>(this));
    }

    protected void setupAdapter(List<NotUsedAppsGroup<NotUsedAppsChild>> appData,
                                String extra, Drawable drawable) {
        mRecyclerView.setVisibility(View.VISIBLE);

        // Each list update replaces the adapter with a new one built from the new list.
        mAdapter = new NotUsedAppsAdapter<>(appData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setEmptyViewProducer(new ViewProducer() {
            @NonNull
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View newView = inflater.inflate(R.layout.layout_temp_common_empty, parent, false);
                return new DefaultEmptyViewHolder(newView);
            }

            @Override
            public void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
                View view = viewHolder.itemView;
                ImageView imageView =
                        view.findViewById(R.id.iv_image_empty_expand_list);
                imageView.setImageDrawable(drawable);
                TextView textView = view.findViewById(R.id.tv_text_empty_expand_list);

                // Portuguese gets a dedicated sentence; every other language formats not_found
                // with the given label.
                String not_found_unused_app = TextUtils.equals(Utils.getLanguage(), "pt") ? getString(R.string.not_found_unused_app) : getString(R.string.not_found, extra);
                textView.setText(not_found_unused_app);
            }
        });

        mAdapter.setListener(new BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<NotUsedAppsGroup<NotUsedAppsChild>, NotUsedAppsChild>() {
            @Override
            public boolean onInterceptGroupExpandEvent(@NonNull NotUsedAppsGroup<NotUsedAppsChild> group, boolean isExpand) {
                // Returning false leaves expand and collapse to the adapter.
                return false;
            }

            @Override
            public void onGroupCheckableRegionClicked(@NonNull NotUsedAppsGroup<NotUsedAppsChild> group) {
                updateSelectContent();
            }

            @Override
            public void onGroupClicked(@NonNull NotUsedAppsGroup<NotUsedAppsChild> group) {
            }

            @Override
            public void onChildClicked(@NonNull NotUsedAppsGroup<NotUsedAppsChild> group, @NonNull NotUsedAppsChild child) {
                // Tapping an app row opens the uninstall screen straight away instead of toggling
                // a check.
                uninstallAppBySystemUI(child.getPkgName());
                try {
                    // Reports the size divided by 1000, for example 2,500,000 becomes 2,500; any
                    // exception from reporting is caught so it cannot affect the uninstall screen
                    // that is already starting.
                    EventDebugManager.sendEvent(new UserEvent.CleanupOfUnusualApps(child.getRawSize() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onGroupLongClicked(@NonNull NotUsedAppsGroup<NotUsedAppsChild> group) {
                return false;
            }

        });

        // 默认全部展开
        List<? extends
                NotUsedAppsGroup<NotUsedAppsChild>> groups = mAdapter.getGroups();

        // Every group starts expanded.
        for (NotUsedAppsGroup<NotUsedAppsChild> group : groups) {
            mAdapter.expandGroup(group);
        }

    }

    private void setupView() {
        View view = getView();

        // The spinner is visible from view creation until a list is handled or the dismiss message
        // arrives.
        mLoadProgressBar = view.findViewById(R.id.progress_common_expand);
        mLoadProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView = view.findViewById(R.id.recycler_view_common_expand);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }


    protected void initMenu() {


        // The provider is tied to the view lifecycle, so it is removed again when the view is
        // destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner());

    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Forwards every message to handleMsg of the fragment it holds, on the looper passed in.
     */
    static class NotUsedAppsHandler extends Handler {
        NotUsedAppsFragment ref;

        public NotUsedAppsHandler(Looper looper, WeakReference<NotUsedAppsFragment> ref) {
            super(looper);
            // The weak reference is resolved once here; handleMessage uses the fragment stored in
            // this field.
            this.ref = ref.get();
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            this.ref.handleMsg(msg);
        }
    }

}
