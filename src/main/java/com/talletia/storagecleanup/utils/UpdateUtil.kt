/*
 * Checks the Play Store for a newer build of this app at most once per local calendar day, and
 * opens the app's store listing on request. checkHasNewVersion passes three gates in order:
 * needCheck, network availability and the duringCheckingUpdate flag. It then queries the Play
 * in-app update API on the IO dispatcher through checkHasNewVersionInternal, which turns the Task
 * listeners into one suspend result. A successful query stores its start time and version code in
 * GlobalSettings, and needCheck reads that time on the next call.
 */
package com.talletia.storagecleanup.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.talletia.sdk.cleanup.utils.NetworkUtils
import com.talletia.storagecleanup.provider.settings.GlobalSettings
import java.util.Calendar
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object UpdateUtil {

    const val TAG = "UpdateUtil"

    private const val GOOGLE_PLAY_STORE_PKG = "com.android.vending"
    private const val APP_MARKET_URL = "market://details?id="
    private const val CLEANUP_GOOGLE_PLAY_STORE_URL =
        "https://play.google.com/store/apps/details?id=com.talletia.storagecleanup"


    /**
     * Marks a check in flight so overlapping calls return early; it is volatile because the IO
     * coroutine clears it while other threads read it.
     */
    @Volatile
    @JvmStatic
    var duringCheckingUpdate: Boolean = false

    fun checkHasNewVersion(
        context: Context
    ) {

        //stepA: first check if has checked today
        if (!needCheck()) {
            return
        }

        val isNetWorkConnected = NetworkUtils.isNetworkConnected(context)
        LogUtil.d(TAG, "isNetWorkConnected:${isNetWorkConnected}, duringCheckingUpdate:${duringCheckingUpdate}")
        if (!isNetWorkConnected) {
            return
        }
        
        if (duringCheckingUpdate) {
            return
        }
        // Set before launching so that a second call arriving before the coroutine starts also
        // returns early.
        duringCheckingUpdate = true
        GlobalScope.launch(Dispatchers.IO) {
            // Captured before the query, so the stored check time is when the check began, not
            // when it ended.
            val curTimeMills = System.currentTimeMillis()
            val instance = GlobalSettings.getInstance()
            duringCheckingUpdate = true

            val checkRet = checkHasNewVersionInternal(context)
            LogUtil.d(TAG, "checkHasNewVersion:updateInfo:${checkRet}")
            if (checkRet.success) {
                // Only successful queries are recorded; after a failed or cancelled query the old
                // time stays, so needCheck still allows another try that day.
                instance.setLastCheckUpdateResult(curTimeMills, checkRet.newVersionCode ?: -1)
            }
        
            duringCheckingUpdate = false
        }
    }

    /**
     * Returns true when no check was ever stored (-1) or the current time is past midnight after
     * the day of the last check.
     */
    private fun needCheck(): Boolean {
        //预期是 有网 且 本地没检测过 或者 今天没检查过
        val instance = GlobalSettings.getInstance()
        val lastCheckTime = instance.getLastCheckUpdateTime()
        LogUtil.d(TAG, "lastCheckTime:$lastCheckTime")
        if (lastCheckTime == -1L) {
            return true
        }

        //检查当前时间是不是大于 前一个check日期的晚上0点
        val lastCheckTimeDate = Calendar.getInstance()
        // Uses the default time zone; for example, a check at 23:50 on day D gives a threshold of
        // 00:00 on D+1, so a call at 00:01 on D+1 passes and one at 23:59 on D does not.
        lastCheckTimeDate.timeInMillis = lastCheckTime
        //set to today 0 :00:00
        lastCheckTimeDate[Calendar.HOUR_OF_DAY] = 0
        lastCheckTimeDate[Calendar.MINUTE] = 0
        lastCheckTimeDate[Calendar.SECOND] = 0
        lastCheckTimeDate[Calendar.MILLISECOND] = 0

        // Adding to DAY_OF_MONTH rolls over month and year ends, so 31 Jan becomes 1 Feb.
        lastCheckTimeDate.add(Calendar.DAY_OF_MONTH, 1)

        val curTime = Calendar.getInstance()
        LogUtil.d(TAG, "lastCheckTime:${lastCheckTime}, curTime:${curTime.timeInMillis}")
        // after() is strict, so a call at exactly the threshold instant still returns false.
        return curTime.after(lastCheckTimeDate)
    }

    suspend fun checkHasNewVersionInternal(context: Context): MyUpdateInfo {
        // Suspends until one of the three Task listeners fires and resumes the continuation with
        // its result.
        return suspendCancellableCoroutine { continuation ->
            Log.d(TAG, "checkHasNewVersion start")
            val appUpdateManager = AppUpdateManagerFactory.create(context.applicationContext)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo

            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                Log.d(TAG, "on success listener:updateAvailability:${appUpdateInfo.updateAvailability()}")
                // success is true whenever the query completed; hasNewVersion is true only for
                // UPDATE_AVAILABLE, but the version code and size are passed in either case.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    continuation.resume(MyUpdateInfo(true, true,
                        appUpdateInfo.availableVersionCode(),
                        appUpdateInfo.totalBytesToDownload()))
                } else {
                    continuation.resume(MyUpdateInfo(true, false,
                        appUpdateInfo.availableVersionCode(),
                        appUpdateInfo.totalBytesToDownload()))
                }
            }
            appUpdateInfoTask.addOnCanceledListener {
                Log.d(TAG, "addOnCanceledListener")
                // Cancellation and failure both report success=false with no version, which keeps
                // the caller from storing a check time.
                continuation.resume(MyUpdateInfo(false, false))
            }
            appUpdateInfoTask.addOnFailureListener {
                Log.d(TAG, "OnFailureListener")
                continuation.resume(MyUpdateInfo(false, false))
            }
        }
    }

    /**
     * 跳转到应用商店
     *
     * @param context Context
     */
    fun jumpToGooglePlayStore(
        context: Context
    ) {
        Log.d(TAG, "jumpToGooglePlayStore pkg= com.talletia.storagecleanup")
        // First targets the Play Store app with a market: URI; if no activity resolves, it clears
        // the package and uses the https listing, which a browser can open.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.`package` = GOOGLE_PLAY_STORE_PKG
        intent.data = Uri.parse(APP_MARKET_URL + "com.talletia.storagecleanup")
        if (context !is Activity) {
            // A non-Activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                intent.`package` = null
                intent.data =
                    Uri.parse(CLEANUP_GOOGLE_PLAY_STORE_URL)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // startActivity can still throw, for example when the fallback has no handler; the
            // error is logged and swallowed.
            Log.e(TAG, "jumpToGooglePlayStore error", e)
        }
    }

    /**
     * newVersionCode and size stay null when the query was cancelled or failed.
     */
    data class MyUpdateInfo(
        val success: Boolean,
        val hasNewVersion: Boolean,
        val newVersionCode: Int? = null,
        val size: Long ?= null)
}
