/*
 * Builds and publishes the list of installed apps grouped by how long ago each was last used, and
 * uninstalls the apps a user has checked. Work runs on ThreadPoolUtil's executor, and results
 * reach observers through LiveData postValue. refreshData runs requireData, which queries one year
 * of usage stats, asks the repository for each app's size and last-used time, sorts the apps into
 * eight groups and publishes only the non-empty ones. A second background task then stores the
 * totals and the last-used records. uninstall posts a running count on uninstallProgress and ends
 * with SIGNAL_SUCCESS.
 */
package com.talletia.storagecleanup.notusedapp;

import android.app.Application;
import android.app.usage.UsageStats;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter;
import com.talletia.storagecleanup.tempcommon.StringUtils;
import com.talletia.storagecleanup.tempcommon.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NotUsedAppsViewModel extends AndroidViewModel {
    public static final String TAG = "NotUsedAppsViewModel";
    /**
     * Negative sentinels posted on uninstallProgress, kept apart from the running count of
     * packages, which starts at 0.
     */
    public static final int SIGNAL_SUCCESS = -1;
    public static final int SIGNAL_DELETE_DATABASE = -2;
    private final MutableLiveData<List<NotUsedAppsGroup<NotUsedAppsChild>>> privateNotUsedAppData = new MutableLiveData<>();
    public LiveData<List<NotUsedAppsGroup<NotUsedAppsChild>>> notUsedAppData = privateNotUsedAppData;
    /**
     * Set by requireData on a worker thread and read by refreshData on the caller's thread, hence
     * volatile; while it is true, refreshData does not start another scan.
     */
    private volatile boolean isRefreshing = false;
    private final MutableLiveData<String> privateSelectContent = new MutableLiveData<>();
    public LiveData<String> selectContent = privateSelectContent;
    /**
     * Number of last-used buckets; requireData names them from the first eight entries of
     * not_used_app_frquencies, so that array needs at least eight items.
     */
    private static final int GROUP_SUM = 8;
    private final NotUsedAppsRepository mRepository = new NotUsedAppsRepository();

    private final MutableLiveData<String> privateCurUninstallPkg = new MutableLiveData<>();
    public LiveData<String> curUninstallPkg = privateCurUninstallPkg;

    private final MutableLiveData<Integer> privateUninstallProgress = new MutableLiveData<>();
    public LiveData<Integer> uninstallProgress = privateUninstallProgress;

    public NotUsedAppsViewModel(Application application) {
        super(application);
    }

    /**
     * Each checked child's data must be a PackageInfo, or the cast throws. Example: three checked
     * apps where one has an empty package name post 0, 1, 2 and then SIGNAL_SUCCESS. Since
     * postValue keeps only the latest pending value, observers may not see every step.
     * deletePackage runs for each name, then one deleteDb call removes the rows for all collected
     * names.
     */
    public void uninstall(List<BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<NotUsedAppsGroup<NotUsedAppsChild>, NotUsedAppsChild>> checkedItems) {
        ThreadPoolUtil.getInstance().executeRunnable(() -> {
            privateUninstallProgress.postValue(0);
            List<String> packageNameList = new ArrayList<>(checkedItems.size());
            for (BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<NotUsedAppsGroup<NotUsedAppsChild>, NotUsedAppsChild> checkedItem : checkedItems) {
                String packageName = ((PackageInfo) checkedItem.getChildItem().getData()).packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    packageNameList.add(packageName);
                    privateUninstallProgress.postValue(packageNameList.size());
                    privateCurUninstallPkg.postValue("  " + InstalledPackages.getAppName(packageName));
                    mRepository.deletePackage(packageName);
                }
            }
            if (!packageNameList.isEmpty()) {
                mRepository.deleteDb(packageNameList);
            }
            // Holds the final count for half a second before SIGNAL_SUCCESS replaces it, so the
            // last count is not overwritten before it is dispatched.
            sleep(500);
            privateUninstallProgress.postValue(SIGNAL_SUCCESS);
        });
    }

    /**
     * An interrupt is printed and swallowed, so it only cuts the pause short.
     */
    private void sleep(long millis) {
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void refreshData() {
        if (isRefreshing) {
            return;
        }
        ThreadPoolUtil.getInstance().executeRunnable(this::requireData);
    }

    /**
     * Publishes the same empty result that requireData posts when there are no packages to
     * display.
     */
    public void fillEmpty() {
        privateNotUsedAppData.postValue(Collections.emptyList());
    }

    public void deleteAppDbInfo(String pkg) {
        ThreadPoolUtil.getInstance().executeRunnable(() -> mRepository.deleteDb(pkg));
    }

    /**
     * The summary text is computed by the repository off the calling thread and arrives later
     * through selectContent.
     */
    public void updateSelectContent(List<BaseCheckableExpandableRecyclerViewAdapter.CheckedItem<NotUsedAppsGroup<NotUsedAppsChild>, NotUsedAppsChild>> checkedItems) {
        ThreadPoolUtil.getInstance().executeRunnable(() -> privateSelectContent.postValue(mRepository.calculateSelectContent(checkedItems)));
    }

    @Override
    protected void onCleared() {
        super.onCleared();

    }

    /**
     * Runs on a worker thread. isRefreshing is cleared on both return paths, the empty-package
     * path and the end.
     */
    private void requireData() {
        isRefreshing = true;
        List<PackageInfo> displayPkgList = InstalledAppsDisplayManager.getDisplayPkg();
        if (displayPkgList == null || displayPkgList.isEmpty()) {
            isRefreshing = false;
            privateNotUsedAppData.postValue(Collections.emptyList());
            return;
        }
        List<NotUsedAppsGroup<NotUsedAppsChild>> initGroup = new ArrayList<>(GROUP_SUM);
        List<NotUsedAppsGroup<NotUsedAppsChild>> result = new ArrayList<>(GROUP_SUM);
        List<NotUsedAppDbHelper.NotUsedAppDbItem> notUsedAppDbItemList = new ArrayList<>(displayPkgList.size());
        final String[] groupNames = getApplication().getResources().getStringArray(R.array.not_used_app_frquencies);
        for (int i = 0; i < GROUP_SUM; i++) {
            initGroup.add(new NotUsedAppsGroup<>(groupNames[i]));
        }
        // Usage stats are queried from one calendar year ago up to now.
        final Calendar cal = new GregorianCalendar();
        cal.add(Calendar.YEAR, -1);
        long startTime = cal.getTimeInMillis();
        long endTime = System.currentTimeMillis();
        Map<String, UsageStats> statsMap = mRepository.queryUsageStats(startTime, endTime);
        Log.d(TAG, "requireData statsMap = " + statsMap);
        Log.d(TAG, "requireData startTime = " + startTime + ", endTime = " + endTime);
        // Derived once from the whole stats map and passed to every per-app last-used lookup.
        long baseLastUsdTime = mRepository.getBaseLastUsdTime(statsMap);
        List<String> inputMethodList = InputMethodUtils.getInputMethodList();
        // Captured once before the loop so every app's interval is measured against the same
        // moment.
        long curTime = System.currentTimeMillis();
        Log.d(TAG, "requireData displayPkg = " + displayPkgList);
        for (PackageInfo info : displayPkgList) {
            // && binds tighter than ||, so this skips null entries and any package in the
            // input-method list.
            if (info == null || !inputMethodList.isEmpty() && inputMethodList.contains(info.packageName)) {
                continue; //排除输入法的应用
            }

            if (!AutoRunUtil.isInstalledPkg(getApplication(),info.packageName)){
                continue;
            }

            Log.d(TAG, "requireData info = " + info);
            NotUsedAppsChild notUsedAppsChild = new NotUsedAppsChild();
            notUsedAppsChild.setName(InstalledPackages.getAppName(info.packageName));
            notUsedAppsChild.setData(info);
            notUsedAppsChild.setPkgName(info.packageName);
            notUsedAppsChild.setIcon(info.applicationInfo.icon);
            notUsedAppsChild.setIconDrawable(InstalledPackages.getIcon(info.packageName));
            long requireAppSize = mRepository.requireAppSize(info.packageName, info.applicationInfo.uid);
            Log.d(TAG, "requireData rawSize = " + requireAppSize);
            notUsedAppsChild.setRawSize(requireAppSize);

            notUsedAppsChild.setFormatSize(StringUtils.byteConverse2GMK(requireAppSize));
            long lastUsedTime = mRepository.getAppLastUsedTime(statsMap, info, baseLastUsdTime);
            // Example: an app last used ten days before curTime gives 864,000,000 ms, and
            // groupChild places the child in one of the eight groups from that interval.
            long timeInterval = curTime - lastUsedTime;
            Log.d(TAG, "requireData timeInterval = " + timeInterval + ", curTime = " + curTime + ", lastUsedTime = " + lastUsedTime + ", info.packageName = " + info.packageName);
            mRepository.groupChild(timeInterval, initGroup, notUsedAppsChild);
            // Records the last-used time of every app that was grouped, for saveItems later.
            notUsedAppDbItemList.add(new NotUsedAppDbHelper.NotUsedAppDbItem(info.packageName, lastUsedTime));
        }

        int notUsedAppCount = 0;
        long notUsedAppSize = 0;
        // Empty groups are dropped. Each kept group gets a size-and-count label, and its children
        // are sorted largest first (20 MB before 5 MB); the count and byte totals add up across
        // the kept groups.
        for (NotUsedAppsGroup<NotUsedAppsChild> group : initGroup) {
            if (group.getChildCount() > 0) {
                group.setFormatSize(getApplication().getString(R.string.not_used_app_group_size_tips, StringUtils.byteConverse2GMK(group.getRawSize()), group.getChildCount()));
                group.getChildren().sort((o1, o2) -> Long.compare(o2.getRawSize(), o1.getRawSize()));
                notUsedAppCount += group.getChildCount();
                notUsedAppSize += group.getRawSize();
                result.add(group);
            }
        }
        // Only the first non-empty group is flagged, whichever bucket it is.
        if (result.size() > 0 && result.get(0) != null) {
            result.get(0).setFirst(true);
        }
        // Effectively final copies so the lambda below can capture the totals.
        int finalNotUsedAppCount = notUsedAppCount;
        long finalNotUsedAppSize = notUsedAppSize;
        // Runs as a separate task so the list is posted without waiting for the external totals
        // and the database save; the two may finish in either order.
        ThreadPoolUtil.getInstance().executeRunnable(() -> {
            NotUsedAppExternal.getInstance().setNotUsedAppCount(finalNotUsedAppCount);
            NotUsedAppExternal.getInstance().setNotUsedAppSize(finalNotUsedAppSize);
            mRepository.saveItems(notUsedAppDbItemList);
        });
        // Cleared before posting, so a refresh triggered by an observer of the new list is not
        // skipped.
        isRefreshing = false;
        privateNotUsedAppData.postValue(result);
        Log.d(TAG, "requireData result = " + result);
    }

}
