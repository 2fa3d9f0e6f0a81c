/*
 * Starts the media-clean, photo-clean and app-data screens with their mode passed as an Intent
 * extra. It also opens a file in an outside viewer chosen by MIME type.
 */
package com.talletia.storagecleanup.media_clean

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.talletia.storagecleanup.appcache.AppDataActivity

object LaunchUtil {


    fun startPhotoCleanTypePage(context: Context) {
        context.startActivity(Intent(context, PhotoCleanTypeActivity::class.java))
    }

    fun startPhotoCleanPage(context: Context, cleanType: Int) {
        val intent = Intent(context, PhotoCleanActivity::class.java)
        // The mode travels only as this string-keyed extra, so the key must match the one the
        // started screen reads.
        intent.putExtra("clean_type", cleanType)
        context.startActivity(intent)
    }

    fun startVideoOrAudioCleanPage(context: Context, isVideoCLean:Boolean) {
        val intent = Intent(context, VideoAudioCleanActivity::class.java)
        intent.putExtra("is_video_clean", isVideoCLean)
        context.startActivity(intent)
    }

    /**
     * @param isAppcacheClean 是否为app cache清理
     */
    fun startAppDataActivityPage(context: Context,isAppcacheClean:Boolean) {
        val intent = Intent(context, AppDataActivity::class.java)
        intent.putExtra("is_appcache_clean", isAppcacheClean)
        context.startActivity(intent)
    }

    /**
     * 查看文件
     */
    fun actionView(context: Context, uri: Uri, fileType: Int) {
        // Only video, audio and photo types map to a MIME pattern. Any other value, such as 4 for
        // screenshots, throws before an intent is built.
        val mime = when (fileType) {
            MEDIA_TYPE_VIDEO -> {
                "video/*"
            }
            MEDIA_TYPE_AUDIO -> {
                "audio/*"
            }
            MEDIA_TYPE_PHOTO -> {
                "image/*"
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
        val viewIntent = Intent(Intent.ACTION_VIEW)
        viewIntent.setDataAndType(uri, mime)
        // If no app can view that type, the exception is printed and swallowed, so the call
        // returns quietly.
        try {
            context.startActivity(viewIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
