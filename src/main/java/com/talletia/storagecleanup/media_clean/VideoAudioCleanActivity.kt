/*
 * Hosts one clean screen for either video or audio files, picked by a boolean intent extra.
 * onCreate reads the flag, hands it to the view model, inflates the common expandable-list layout
 * into the base root view, then sets up the toolbar and attaches the list fragment. The fragment
 * tag is built from the flag stored on the view model, so that flag must be set before
 * showCleanFragment runs. The view model's selection info then keeps the toolbar subtitle current
 * with the selected count and size.
 */
package com.talletia.storagecleanup.media_clean

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.base.BaseActivity
import com.talletia.storagecleanup.utils.FormatUtil
import com.talletia.storagecleanup.utils.Utils

class VideoAudioCleanActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key; if the extra is missing or the intent is null, the screen runs in
         * audio mode.
         */
        const val IS_VIDEO_CLEAN = "is_video_clean"
    }

    /**
     * Scoped to this activity through viewModels(), so it keeps its state across configuration
     * changes.
     */
    private val mViewModel: VideoAndVideoCleanViewModel by viewModels()

    private lateinit var mFragment: VideoAndVideoCleanFragment

    private var isVideoClean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isVideoClean = intent?.getBooleanExtra(IS_VIDEO_CLEAN, false) ?: false
        mViewModel.isVideoClean = isVideoClean
        layoutInflater.inflate(
            R.layout.activity_common_expand_list, mRootCoordinatorLy, true
        )
        initToolbar()
        showCleanFragment(savedInstanceState)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow simply finishes this activity; any other item falls through to the base
        // handling.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        // When Utils.getLanguage() equals "pt", the videos/radios strings are used instead of the
        // video_file/radio_file ones.
        val isITEL =  TextUtils.equals(Utils.getLanguage(), "pt")
        var title = if (isVideoClean)  {
            if (isITEL) getString(R.string.videos) else getString(R.string.video_file)
        } else  {
            if (isITEL) getString(R.string.radios) else getString(R.string.radio_file)
        }
        initTitleView(title," ",true,true,true)
        supportActionBar?.apply {
            setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP
            )
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        // Each selection update rebuilds the subtitle from the count and the size formatted by
        // FormatUtil.formatDiskSpace. A null update is skipped, so the previous subtitle stays.
        // The title captured here does not change for the life of the activity.
        mViewModel.selectInfo.observe(this) { info ->
            info?:return@observe
            val subTitle = getString(
                R.string.selected_count_and_occupied_space,
                info.count,
                FormatUtil.formatDiskSpace(info.size)
            )
            updateTitleText(title,subTitle)
            // isSelected must be true for the marquee to start; it scrolls a long subtitle once on
            // a single line.
            mSecondaryTitle?. apply {
                isSingleLine = true
                marqueeRepeatLimit = 1
                ellipsize = TextUtils.TruncateAt.MARQUEE
                isSelected = true
            }
        }
    }

    private fun showCleanFragment(savedInstanceState: Bundle?) {
        val fragmentManager = supportFragmentManager
        // The tag includes the mode, so a restored video fragment is never picked up for the audio
        // screen.
        val tag = "VideoAndVideoCleanFragment:" + if (mViewModel.isVideoClean) "video" else "audio"
        val existingFragment = fragmentManager.findFragmentByTag(tag)

        // After recreation the fragment manager has already restored the fragment under this tag.
        // It is reused and committed with replace instead of adding a second copy. On a first
        // launch a new fragment is added.
        if(savedInstanceState != null && existingFragment != null) {
            mFragment = existingFragment as VideoAndVideoCleanFragment
            fragmentManager.beginTransaction()
                .replace(R.id.container_common_expand_list, mFragment, tag).commit()
        } else {
            mFragment = VideoAndVideoCleanFragment()
            fragmentManager.beginTransaction()
             .add(R.id.container_common_expand_list, mFragment, tag).commit()
        }
    }
}
