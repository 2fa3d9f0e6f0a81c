/*
 * Shows large files as expandable, checkable groups and deletes the ones the user picks. A view
 * model shared across the activity supplies the group list through LiveData. Each list update goes
 * through a handler with a short delay, so a burst of updates leads to one adapter rebuild. Check
 * changes are sent back to the view model and refresh the check-all icon and the delete button.
 * Deletion goes through a confirm dialog, then a progress dialog driven by the view model's
 * progress and file-name LiveData. A MediaStore observer, registered in onCreate and removed in
 * onDestroy, schedules a reload five seconds after the latest media change.
 */
package com.talletia.storagecleanup.largefile;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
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
import com.talletia.mifavor.utils.UIUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressBarZTE;
import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.base.BaseFragment;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.resources.expandadapter.BaseExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.resources.expandadapter.ViewProducer;
import com.talletia.storagecleanup.tempcommon.HSProgressDialog;
import com.talletia.storagecleanup.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LargeFileFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "LargeFileFragment";
    /**
     * Message codes for handleMsg: the list refresh carries the group list in obj, and the other
     * code only hides the loading spinner.
     */
    private static final int SIGNAL_UPDATE_LIST = 1119;
    private static final int SIGNAL_DISMISS_LOADING_PROGRESS = 1120;
    /**
     * A refresh is posted 50 ms later and any earlier pending one is removed first, so only the
     * latest list in that window reaches the adapter.
     */
    private static final int DELAY_TIME_UPDATE_LIST = 50;
    /**
     * Fallback used in onResume: a spinner still visible then is hidden after 5000 ms even if no
     * list has arrived.
     */
    private static final int DELAY_TIME_DISMISS_LOADING_PROGRESS = 5000;
    private RecyclerView mRecyclerView;
    private ProgressBarZTE mLoadProgressBar;
    private LargeFileAdapter<LargeFileChild, LargeFileGroup<LargeFileChild>> mAdapter;
    private LargeFileHandler mHandler;
    /**
     * Scoped to the activity, so fragments of the same activity get the same instance and share
     * its data.
     */
    LargeFileViewModel mViewModel;
    private MenuItem mAllCheckItem;
    private ViewGroup mBottomBar;
    private View mDeleteView;
    private TextView mOperateText2;
    /**
     * Created on the first delete and reused for later ones.
     */
    HSProgressDialog mProgressDialog;

    public LargeFileFragment() {
        super(R.layout.layout_common_expand_list);
    }

    /**
     * Opens the delete confirmation for the adapter's current checked set; it does nothing until
     * the first list has built the adapter.
     */
    public void execAction() {
        if (mAdapter != null) {
            showDeleteDialog(mAdapter.getCheckedSet());
        }
    }

    /**
     * Toggles between all and none through the adapter, then pushes the new selection to the view
     * model and refreshes the icon and the delete button.
     */
    public void execCheckAll() {
        Zlog.d(TAG, "mAllCheckItem = " + mAllCheckItem);
        if (mAdapter != null) {
            mAdapter.selectAllOrNoneToCheckedSet();
            updateSelectContent();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any LiveData callback posts to it; fragment lifecycle
        // callbacks run on the main thread, so Looper.myLooper() returns the main looper here.
        initBefore();

        mViewModel = new ViewModelProvider(getActivity()).get(LargeFileViewModel.class);
        // Registered here rather than with the view, so media changes are tracked for the
        // fragment's whole life until onDestroy.
        registerObserver();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before setupData attaches observers, because the observers and
        // handleMsg use the bottom bar, the delete button and the recycler view.
        initMenu();
        initBottomBar();
        setupView();
        if (mBottomBar != null) {
            // Keeps the delete button for updateDeleteView; the whole bar stays invisible until a
            // non-empty list arrives.
            mDeleteView = mBottomBar.findViewById(com.talletia.extres.R.id.container2);
            setBottomBarVisible(false);
        }
        setupData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewModel != null) {
            // Requests fresh data on every resume with false, whereas the media-change path passes
            // true.
            mViewModel.requireTrashInfo(false);
        }
        if (mHandler != null && mLoadProgressBar != null && mLoadProgressBar.getVisibility() == View.VISIBLE) {
            // Only scheduled while the spinner is showing, so a load that never reports back
            // leaves no spinner after five seconds.
            mHandler.sendEmptyMessageDelayed(SIGNAL_DISMISS_LOADING_PROGRESS, DELAY_TIME_DISMISS_LOADING_PROGRESS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops pending list refreshes and spinner timeouts so handleMsg does not run after
            // the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        unRegisterObserver();
    }

    /**
     * Called after every check change: sends the checked set to the view model, then makes the
     * check-all icon and the delete button match it.
     */
    public void updateSelectContent() {
        if (mAdapter != null) {
            mViewModel.updateSelectContent(mAdapter.getCheckedSet());
        }
        setMenuItemIcon(mAllCheckItem);
        updateDeleteView(mDeleteView);
    }

    private void setMenuItemVisible(MenuItem menuItem, boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    private void setBottomBarVisible(boolean visible) {
        if (mBottomBar == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        mBottomBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Works on mAllCheckItem whatever the argument is. The icon shows all-checked only when the
     * selected count equals the adapter's maximum: 3 of 3 gives ic_check_all, 2 of 3 gives
     * ic_check_all_off.
     */
    private void setMenuItemIcon(MenuItem menuItem) {
        if (mAllCheckItem != null && mAdapter != null) {
            int checkedCount = mAdapter.getSelectedCount();
            if (checkedCount == mAdapter.getMaxCheckedNum()) {
                mAllCheckItem.setIcon(com.talletia.storagecleanup.resources.R.drawable.ic_check_all);
            } else {
                mAllCheckItem.setIcon(com.talletia.storagecleanup.resources.R.drawable.ic_check_all_off);
            }
        }
    }

    /**
     * Uses GONE, so the spinner gives up its space; a null bar or one already gone is left as it
     * is.
     */
    private void dismissLoadProgress(ProgressBar progressBar) {
        if (progressBar == null || progressBar.getVisibility() == View.GONE) {
            return;
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Enabled at full opacity when at least one item is checked; otherwise disabled and dimmed to
     * half opacity. A null adapter or a null checked set counts as nothing selected.
     */
    private void updateDeleteView(View deleteView) {
        boolean haveSelected;
        if (mAdapter != null && mAdapter.getCheckedSet() != null && !mAdapter.getCheckedSet().isEmpty()) {
            haveSelected = true;
        } else {
            haveSelected = false;
        }

        if (haveSelected) {
            deleteView.setEnabled(true);
            deleteView.setAlpha(1.0f);
        } else {
            deleteView.setEnabled(false);
            deleteView.setAlpha(0.5f);
        }
    }

    private void setupData() {
        Zlog.d(TAG, "setupData enter");
        // A null list hides check-all and keeps the current adapter. Otherwise the bar is shown
        // for a non-empty list and hidden for an empty one, and the list goes to handleMsg through
        // the delayed message.
        mViewModel.trashInfo.observe(getViewLifecycleOwner(), trashInfos -> {
            Zlog.d(TAG, "trashInfo observe");
            if (trashInfos == null) {
                setMenuItemVisible(mAllCheckItem, false);
                return;
            }
            setBottomBarVisible(!trashInfos.isEmpty());
            mHandler.removeMessages(SIGNAL_UPDATE_LIST);
            mHandler.sendMessageDelayed(Message.obtain(mHandler, SIGNAL_UPDATE_LIST, trashInfos), DELAY_TIME_UPDATE_LIST);
        });

        // Only updates a dialog that is open, appending the file name to the deleting-files text.
        mViewModel.curDeleteFile.observe(getViewLifecycleOwner(), fileName -> {
            Zlog.d(TAG, "curDeleteFile observe");
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(getString(R.string.deleting_files) + fileName);
            }
        });

        // Other values set the bar against the max taken from the selected count in
        // showProgressDialog. The -1 value reloads the list before closing the dialog. Updates
        // that arrive while no dialog is showing are dropped.
        mViewModel.deleteProgress.observe(getViewLifecycleOwner(), integer -> {
            Zlog.d(TAG, "deleteProgress observe");
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // -1 表示删除完成
                if (integer == -1) {
                    Zlog.d(TAG, "SIGNAL_DELETE_SUCCESS done");
                    mViewModel.requireTrashInfo(false);
                    mProgressDialog.dismiss();
                } else {
                    mProgressDialog.setProgress(integer);
                }
            }
        });
    }

    /**
     * The positive button passes this same checked-set list on to the view model; cancel only
     * closes the dialog.
     */
    private void showDeleteDialog(CopyOnWriteArrayList<BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<LargeFileGroup<LargeFileChild>, LargeFileChild>> checkedSet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        getString(R.string.large_file);
        builder.setTitle(R.string.confirm_delete)
                .setMessage(getString(R.string.confirm_delete_files,getString(R.string.this_action)))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog must be showing before deletion starts, because the
                        // progress and file-name observers ignore updates otherwise.
                        showProgressDialog();
                        mViewModel.deleteSelectContent(checkedSet);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
    /**
     * One dialog is reused for every delete; the title, message and max are reset each time, so
     * the max equals the number of items checked now.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new HSProgressDialog(getContext());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back button can cancel the dialog, but a touch outside it cannot.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // 表示可以取消对话框,但是取消后什么也没有做
            mProgressDialog.setOnDismissListener(dialog -> {
            });
        }
        mProgressDialog.setTitle(R.string.delete);
        mProgressDialog.setMessage("");
        mProgressDialog.setMax(mAdapter.getSelectedCount());
        mProgressDialog.show();
    }

    /**
     * A list message hides the spinner, shows check-all only for a non-empty list, builds a new
     * adapter from the list and syncs the selection UI. The timeout message only hides the
     * spinner.
     */
    private void handleMsg(@NonNull Message msg) {
        if (msg.what == SIGNAL_UPDATE_LIST && msg.obj != null) {
            // Unchecked cast; setupData only posts the trashInfo value with this code.
            List<LargeFileGroup<LargeFileChild>> largeFileGroups = (List<LargeFileGroup<LargeFileChild>>) msg.obj;
            dismissLoadProgress(mLoadProgressBar);
            setMenuItemVisible(mAllCheckItem, !largeFileGroups.isEmpty());
            setupAdapter(largeFileGroups, getString(R.string.large_file), getContext().getDrawable(R.drawable.ic_large_file));
            updateSelectContent();
            updateDeleteView(mDeleteView);
        } else if (msg.what == SIGNAL_DISMISS_LOADING_PROGRESS) {
            dismissLoadProgress(mLoadProgressBar);
        }
    }

    private void initBefore() {
        mHandler = new LargeFileHandler(Looper.myLooper(), new WeakReference<>(this));
    }

    /**
     * Forwards every message to handleMsg of the fragment that the constructor read from the weak
     * reference, on the looper it was given.
     */
    static class LargeFileHandler extends Handler {
        LargeFileFragment ref;

        public LargeFileHandler(@NonNull Looper looper, WeakReference<LargeFileFragment> refReference) {
            super(looper);
            ref = refReference.get();
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ref.handleMsg(msg);
        }
    }

    /**
     * Creates a new adapter on every list update, installs an empty-state view built from the
     * given icon and label, sends check clicks to updateSelectContent and expands every group so
     * all children show at once.
     */
    protected void setupAdapter(List<LargeFileGroup<LargeFileChild>> groups, String filenameText, Drawable filenameIcon) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter = new LargeFileAdapter<>(groups);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setEmptyViewProducer(new ViewProducer() {
            @NonNull
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
                return new DefaultEmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_temp_common_empty, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
                ImageView imageView = holder.itemView.findViewById(R.id.iv_image_empty_expand_list);
                imageView.setImageDrawable(filenameIcon);
                TextView textView = holder.itemView.findViewById(R.id.tv_text_empty_expand_list);
                //判断语言是否是葡萄牙语
                if (TextUtils.equals(Utils.getLanguage(), "pt")) {
                    // Portuguese gets its own fixed string instead of the not_found text formatted
                    // with the label.
                    textView.setText(getContext().getString(R.string.not_found_large_file));
                } else {
                    //设置Text
                    textView.setText(getContext().getString(R.string.not_found, filenameText));
                }
            }
        });
        mAdapter.setListener(new BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<LargeFileGroup<LargeFileChild>, LargeFileChild>() {
            @Override
            public boolean onGroupLongClicked(LargeFileGroup<LargeFileChild> group) {
                Zlog.d(TAG, "onGroupLongClicked");
                return false;
            }

            @Override
            public boolean onInterceptGroupExpandEvent(LargeFileGroup<LargeFileChild> group, boolean isExpand) {
                Zlog.d(TAG, "onInterceptGroupExpandEvent");
                return false;
            }

            @Override
            public void onGroupClicked(LargeFileGroup<LargeFileChild> group) {
                Zlog.d(TAG, "onGroupClicked");
            }

            // Group check-region clicks and child clicks both resync the selection UI; the other
            // callbacks only log.
            @Override
            public void onGroupCheckableRegionClicked(LargeFileGroup<LargeFileChild> group) {
                Zlog.d(TAG, "onGroupCheckableRegionClicked");
                updateSelectContent();
            }

            @Override
            public void onChildClicked(LargeFileGroup<LargeFileChild> group, LargeFileChild child) {
                Zlog.d(TAG, "onChildClicked");
                updateSelectContent();
            }
        });
        for (LargeFileGroup<LargeFileChild> group : mAdapter.getGroups()) {
            mAdapter.expandGroup(group);
        }
    }

    /**
     * The spinner shows as soon as the view exists and stays until the first list message or the
     * five-second timeout from onResume.
     */
    private void setupView() {
        View view = getView();

        mLoadProgressBar = view.findViewById(R.id.progress_common_expand);
        mLoadProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView = view.findViewById(R.id.recycler_view_common_expand);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }

    protected void initMenu() {
        // Bound to the view lifecycle, so the menu goes away with the view. Check-all starts
        // hidden and is shown once a non-empty list arrives.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.menu_expand_list, menu);
                mAllCheckItem = menu.findItem(R.id.check_all);
                mAllCheckItem.setVisible(false);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.check_all) {
                    execCheckAll();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Wires both bottom-bar buttons to onClick: the first finishes the activity and the second
     * opens the delete dialog.
     */
    private void initBottomBar() {
        View root = getView();
        if (root == null) {
            return;
        }
        mBottomBar = root.findViewById(com.talletia.extres.R.id.bottombar);
        ViewGroup button = root.findViewById(com.talletia.extres.R.id.container1);
        button.setOnClickListener(this);
        ImageView img = root.findViewById(2131362745);
        img.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_close);
        TextView textView = root.findViewById(com.talletia.extres.R.id.operateTextView1);
        textView.setText(android.R.string.cancel);

        ViewGroup button2 = root.findViewById(com.talletia.extres.R.id.container2);
        button2.setOnClickListener(this);
        ImageView img2 = root.findViewById(2131362746);
        img2.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_delete);
        // Starts an animation to visible, but onViewCreated then sets the bar invisible until data
        // arrives.
        showBottomBar();
        mOperateText2 = root.findViewById(com.talletia.extres.R.id.operateTextView2);
        mOperateText2.setText(R.string.delete);
    }

    public void showBottomBar() {
        // Animates only when the bar is not already visible.
        if (mBottomBar != null && mBottomBar.getVisibility() != View.VISIBLE) {
            UIUtils.setBottomBarVisibilityWithAnim(mBottomBar, View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.talletia.extres.R.id.container1) {
            // Cancel closes the whole activity, not just this fragment.
            getActivity().finish();
        } else if (id == com.talletia.extres.R.id.container2) {
            execAction();
        }
    }
    /**
     * Media changes are delayed in two stages: each change posts MSG_PREPARE_LOAD_DATA, which
     * cancels any pending MSG_LOAD_DATA and schedules it again DELAY ms out. Changes at 0 s, 2 s
     * and 4 s lead to one reload at 9 s.
     */
    final int MSG_PREPARE_LOAD_DATA = 1000;
    final int MSG_LOAD_DATA = 1001;
    final long DELAY = 5 * 1000;// 最后一次变化5s后，开始获取新的数据
    /**
     * Reloads through the view model with true, and only after DELAY has passed with no newer
     * change.
     */
    Handler loadLargeFileDataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_LOAD_DATA) {
                if (mViewModel != null) {
                    mViewModel.requireTrashInfo(true);
                }
            }
        }
    };

    Handler preloadLargeFileDataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_PREPARE_LOAD_DATA) {
                Message message = Message.obtain();
                message.what = MSG_LOAD_DATA;
                // Removing first means at most one load is ever pending.
                loadLargeFileDataHandler.removeMessages(MSG_LOAD_DATA);
                loadLargeFileDataHandler.sendMessageDelayed(message, DELAY);
            }
        }
    };

    /*--------------------------------------------监听MediaStore数据---begin------------------------------------------*/
    private void registerObserver() {
        Zlog.d(TAG, "LargeFileFragment, registerObserver start");
        Context mContext = getContext();
        if (mContext != null) {
            // Watches the whole external files collection and its descendants, so an insert,
            // update or delete of any media file reaches onChange.
            mContext.getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, mObserver);
        }
    }

    private void unRegisterObserver() {
        Zlog.d(TAG, "LargeFileFragment, unRegisterObserver start");
        Context mContext = getContext();
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    /**
     * The handler passed to the observer has the looper of the thread that built the fragment, so
     * onChange runs on that thread.
     */
    ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri, int flags) {
            Zlog.d(TAG, "LargeFileFragment, media file changed");
            // A change without a URI is ignored completely, including the reload.
            if (uri == null) {
                return;
            }

            String path = uri.toString();
            // On a delete, the view model drops the matching entry at once by its URI string;
            // every change, delete or not, still schedules the delayed reload.
            if ((flags & ContentResolver.NOTIFY_DELETE) == ContentResolver.NOTIFY_DELETE) {
                mViewModel.deleteByUri(path);
            }
            Message message = Message.obtain();
            message.what = MSG_PREPARE_LOAD_DATA;
            preloadLargeFileDataHandler.sendMessage(message);
        }
    };


    /*--------------------------------------------监听MediaStore数据---end------------------------------------------*/
}
