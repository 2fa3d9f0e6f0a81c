/*
 * Opens the large-file and not-used-apps screens with explicit intents. No new-task flag is added,
 * so each call expects an Activity context.
 */
package com.talletia.storagecleanup.tempcommon

import android.content.Context
import android.content.Intent

import com.talletia.storagecleanup.largefile.LargeFileActivity
import com.talletia.storagecleanup.notusedapp.NotUsedAppsActivity

object LaunchUtil {
    fun startLargeFileActivityPage(context: Context) {
        context.startActivity(Intent(context, LargeFileActivity::class.java))
    }

    fun startNotUsedAppsActivityPage(context: Context){
        context.startActivity(Intent(context, NotUsedAppsActivity::class.java))
    }
}
