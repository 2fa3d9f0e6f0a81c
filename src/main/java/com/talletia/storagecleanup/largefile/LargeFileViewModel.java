/*
 * Turns large-file scan results into folder-grouped lists for the UI and deletes the files the
 * user selects. A LargeFileRepository scans asynchronously and reports back through
 * updateViewData. That method groups audio, video, big and image files by parent folder via
 * transformTrashInfo and addFileInfoToMap, and publishes the list on trashInfo. Selection totals
 * and deletion run on ThreadPoolUtil threads and report through selectContent, curDeleteFile and
 * deleteProgress. Every LiveData is written with postValue, so updates may come from any thread.
 */
package com.talletia.storagecleanup.largefile;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileInfo;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileMedia;
import com.talletia.sdk.cleanup.core.module.spacemanager.FileScanResult;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.firebase.EventDebugManager;
import com.talletia.storagecleanup.firebase.UserEvent;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.tempcommon.StringUtils;
import com.talletia.storagecleanup.tempcommon.ThreadPoolUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LargeFileViewModel extends AndroidViewModel {
    private static final String TAG = "LargeFileViewModel";

    /**
     * Posted on deleteProgress after the last file. It is negative so observers can tell it apart
     * from the 1-based count of processed files.
     */
    public static final int SIGNAL_DELETE_SUCCESS = -1;

    /**
     * Prefix that is replaced by the phone label when building group keys. It is read once, when
     * the class loads.
     */
    private static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();

    /**
     * Each LiveData pair keeps the mutable side private and exposes it read-only.
     */
    private MutableLiveData<List<LargeFileGroup<LargeFileChild>>> privateTrashInfo = new MutableLiveData<>();
    public LiveData<List<LargeFileGroup<LargeFileChild>>> trashInfo = privateTrashInfo;

    private MutableLiveData<String> privateSelectContent = new MutableLiveData<>();
    public LiveData<String> selectContent = privateSelectContent;

    private MutableLiveData<String> privateCurDeleteFile = new MutableLiveData<>();
    public LiveData<String> curDeleteFile = privateCurDeleteFile;

    private MutableLiveData<Integer> privateDeleteProgress = new MutableLiveData<>();
    public LiveData<Integer> deleteProgress = privateDeleteProgress;


    private LargeFileRepository mRepository = new LargeFileRepository();

    public LargeFileViewModel(Application application) {
        super(application);
        // Scan results come back through updateViewData, so requireTrashInfo needs no callback of
        // its own.
        mRepository.setScanListener(this::updateViewData);
    }

    //需要知道垃圾内容时候
    public void requireTrashInfo(boolean isFirstLoad) {
        if (mRepository != null) {
            // Starts the scan and passes the flag through unchanged; the result arrives later in
            // updateViewData.
            mRepository.loadLargeFileAsync(isFirstLoad);
        }
    }

    /**
     * dataType is not used; all file kinds are regrouped from the whole result each time.
     */
    public void updateViewData(int dataType, FileScanResult fileScanResult) {
        if (fileScanResult == null) {
            Zlog.i(TAG, "updateViewData, fileScanResult is null");
            return;
        }
        List<LargeFileGroup<LargeFileChild>> transformData = transformTrashInfo(fileScanResult);
        // A null or empty grouping is posted as an empty list, so observers never receive null
        // from here.
        if (transformData == null || transformData.isEmpty()) {
            privateTrashInfo.postValue(Collections.emptyList());
        } else {
            privateTrashInfo.postValue(transformData);
        }
    }

    public void updateSelectContent(List<BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<LargeFileGroup<LargeFileChild>, LargeFileChild>> checkedItems) {
        // Summing runs on a pool thread, and the text reaches selectContent later through
        // postValue.
        ThreadPoolUtil.getInstance().executeRunnable(() -> {
            String content = calculateSelectContent(checkedItems);
            privateSelectContent.postValue(content);
        });
    }

    public synchronized void deleteByUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        mRepository.deleteByUri(uri);
    }

    /**
     * The lock covers only submitting the task; the deletion itself runs later on a pool thread.
     * Progress posts 0 first, then 1..n after each item, then SIGNAL_DELETE_SUCCESS.
     */
    public synchronized void deleteSelectContent(CopyOnWriteArrayList<BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<LargeFileGroup<LargeFileChild>, LargeFileChild>> selects) {
        Zlog.d(TAG, "deleteSelectContent enter");

        ThreadPoolUtil.getInstance().executeRunnable(() -> {
            privateDeleteProgress.postValue(0);
            long deleteSize = 0;
            int index = 0;
            Set<FileInfo> deletedFile = new HashSet<>();
            for (BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<LargeFileGroup<LargeFileChild>, LargeFileChild> select : selects) {
                // Incremented before the work, so the value posted after item k is k.
                index++;
                String path = select.getChildItem().getPath();
                FileInfo fileInfo = new FileInfo(path);
                String name = select.getChildItem().getName();
                long size = select.getChildItem().getRawSize();
                int fileType = select.getChildItem().getType();
                fileInfo.mSrcName = name;
                fileInfo.size = size;
                fileInfo.type = fileType;
                // Counted for every selected item, including ones that fail isValid and are not
                // deleted.
                deleteSize += size;
                privateCurDeleteFile.postValue(fileInfo.getFileName());
                boolean valid = fileInfo.isValid();
                Zlog.d(TAG, "deleteSelectContent valid = " + valid);
                // Only files that pass isValid are deleted and collected for the database cleanup.
                if (valid) {
                    LargeFileInfoTool.deleteFile(fileInfo);
                    deletedFile.add(fileInfo);
                }
                privateDeleteProgress.postValue(index);
            }
            // Database rows are removed in one batch after the whole loop, and only for the valid
            // files.
            mRepository.deleteDbItem(deletedFile);

            privateDeleteProgress.postValue(SIGNAL_DELETE_SUCCESS);
            try {
                // The size is sent in thousands of bytes by integer division; for example,
                // 2,500,000 bytes gives 2500. Any exception from the event call is printed and the
                // task still ends normally.
                EventDebugManager.sendEvent(new UserEvent.CleanupOfBigFiles(deleteSize / 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Merges all four file lists into one map keyed by display folder, then sets each group's text
     * from its size and child count. Group order follows HashMap iteration and is not sorted, and
     * the first group in that order is flagged with setFirst. Returns null for a null result and
     * an empty immutable list when no files were found.
     */
    public List<LargeFileGroup<LargeFileChild>> transformTrashInfo(FileScanResult fileScanResult) {
        if (fileScanResult == null) {
            return null;
        }

        HashMap<String, LargeFileGroup<LargeFileChild>> timeValue = new HashMap<>();
        if (fileScanResult.mAudioFiles != null && fileScanResult.mAudioFiles.size() > 0) {
            for (FileMedia fileMedia : fileScanResult.mAudioFiles) {
                addFileInfoToMap(timeValue, fileMedia);
            }
        }

        if (fileScanResult.mVideoFiles != null && fileScanResult.mVideoFiles.size() > 0) {
            for (FileMedia fileMedia : fileScanResult.mVideoFiles) {
                addFileInfoToMap(timeValue, fileMedia);
            }
        }

        if (fileScanResult.mBigFiles != null && fileScanResult.mBigFiles.size() > 0) {
            for (FileInfo fileInfo : fileScanResult.mBigFiles) {
                addFileInfoToMap(timeValue, fileInfo);
            }
        }
        if (fileScanResult.mImageFiles != null && fileScanResult.mImageFiles.size() > 0) {
            for (FileInfo fileInfo : fileScanResult.mImageFiles) {
                addFileInfoToMap(timeValue, fileInfo);
            }
        }

        List<LargeFileGroup<LargeFileChild>> result = Collections.emptyList();
        if (!timeValue.isEmpty()) {
            result = new CopyOnWriteArrayList<>();
            for (LargeFileGroup<LargeFileChild> largeFileGroup : timeValue.values()) {
                // Groups with no children are left out of the result.
                if (largeFileGroup == null || largeFileGroup.getChildren() == null || largeFileGroup.getChildCount() <= 0) {
                    continue;
                }
                String groupInfo = getApplication().getString(R.string.not_used_app_group_size_tips, StringUtils.byteConverse2GMK(largeFileGroup.getRawSize()), largeFileGroup.getChildCount());
                largeFileGroup.setFormatSize(groupInfo);
                result.add(largeFileGroup);
            }
            result.get(0).setFirst(true);
        }


        return result;
    }


    /**
     * Keys each file on its parent directory, with the external storage root swapped for the phone
     * label. For example, with the root at /storage/emulated/0, the file
     * /storage/emulated/0/Download/a.mp4 joins the group for the phone label plus /Download. A
     * parent such as "/" splits into no parts and becomes "undefined".
     */
    private void addFileInfoToMap(HashMap<String, LargeFileGroup<LargeFileChild>> timeValue, FileInfo fileInfo) {
        String key = new File(fileInfo.getPath()).getParent();
        String[] split = key.split("/");
        int length = split.length;
        if (length > 0) {
            if (key.startsWith(EXTERNAL_STORAGE_DIRECTORY)) {
                key = key.replace(EXTERNAL_STORAGE_DIRECTORY, getApplication().getString(R.string.phone));
            }
        } else {
            key = "undefined";
        }

        LargeFileGroup<LargeFileChild> groupItem;
        if (timeValue.containsKey(key)) {
            groupItem = timeValue.get(key);
        } else {
            groupItem = new LargeFileGroup<>(key, 0, "", new CopyOnWriteArrayList<>(), false);
        }
        if (groupItem != null) {
            // A group's size accumulates the raw bytes of each added file. Each file becomes a
            // child carrying its formatted size and type icon.
            groupItem.setRawSize(groupItem.getRawSize() + fileInfo.size);
            groupItem.addChild(new LargeFileChild(fileInfo.getPath(), fileInfo.getFileName(), fileInfo.size, StringUtils.byteConverse2GMK(fileInfo.size), 0, false, null,
                    getApplication().getDrawable(LargeFileInfoTool.getIconResId(fileInfo)),
                    fileInfo.type
            ));
        }
        // Putting back an existing group leaves it unchanged, and a new key stores its group here.
        timeValue.put(key, groupItem);

    }


    /**
     * Returns an empty string when the summed size is zero, including for an empty list. Otherwise
     * it formats the item count and the total size.
     */
    public String calculateSelectContent(List<BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<LargeFileGroup<LargeFileChild>, LargeFileChild>> items) {
        long totalSelectSize = 0;
        for (BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<LargeFileGroup<LargeFileChild>, LargeFileChild> item : items) {
            totalSelectSize += item.getChildItem().getRawSize();
        }
        if (totalSelectSize == 0) {
            return "";
        }
        return getApplication().getString(R.string.not_used_app_select_title_tips, items.size(), StringUtils.byteConverse2GMK(totalSelectSize));
    }
}
