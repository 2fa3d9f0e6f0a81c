/*
 * Hosts the photo cleaning list for a single clean type taken from the launching intent. The type
 * is stored in the view model before the toolbar and fragment are set up, because both read it.
 * The toolbar title comes from the type. The subtitle tracks `selectInfo` and shows the selected
 * count and formatted size. The list itself is a `PhotoCleanFragment` placed in the common expand
 * list container.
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

class PhotoCleanActivity : BaseActivity() {

    private lateinit var mFragment: PhotoCleanFragment
    /**
     * Created lazily by `viewModels` and kept across configuration changes, so `photoCleanType`
     * survives recreation.
     */
    private val mViewModel by viewModels<PhotoCleanViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the extra is missing, the type defaults to `PHOTO_CLEAN_TYPE_ALL`. This must run
        // before `initToolbar` and `showCleanFragment`.
        mViewModel.photoCleanType = intent.getIntExtra(KEY_CLAN_TYPE, PHOTO_CLEAN_TYPE_ALL)
        layoutInflater.inflate(R.layout.activity_common_expand_list, mRootCoordinatorLy, true)
        initToolbar()
        showCleanFragment(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up/home button simply finishes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        val titleId = when (mViewModel.photoCleanType) {
            PHOTO_CLEAN_TYPE_ALL -> R.string.all_photo
            PHOTO_CLEAN_TYPE_SIMILAR -> R.string.similar_photo
            PHOTO_CLEAN_TYPE_SCREENSHOT -> R.string.screen_shot
            else -> {
                // Any other type value makes `onCreate` throw.
                throw IllegalStateException("not supported clean type")
            }
        }
        val title = getString(titleId)
        initTitleView(title, " ", true, true, true)

        supportActionBar?.run {
            setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP
            )
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        val selectInfo = mViewModel.selectInfo
        selectInfo.observe(this) {
            // Null values are ignored, so the subtitle keeps its previous text.
            if (it == null) return@observe

            val title = title
            val subTitle = getString(
                R.string.selected_count_and_occupied_space, it.count,
                FormatUtil.formatDiskSpace(it.size)
            )
            updateTitleText(title, subTitle)
            // The secondary title becomes a single scrolling line. Setting `isSelected` is what
            // lets a TextView marquee actually run.
            mSecondaryTitle?.run {
                setSingleLine()
                marqueeRepeatLimit = 1
                ellipsize = TextUtils.TruncateAt.MARQUEE
                isSelected = true
            }
        }

    }

    private fun showCleanFragment(savedInstanceState: Bundle?) {
        // The tag includes the clean type, so a fragment saved for one type is not reused for
        // another.
        val tag = "PhotoCleanFragment:${mViewModel.photoCleanType}"

        val findFragment = supportFragmentManager.findFragmentByTag(tag)
        // A new fragment is created on a fresh start or when no tagged fragment exists. Otherwise
        // the restored fragment is reused and committed again under the same tag.
        if (savedInstanceState == null || findFragment == null) {
            mFragment = PhotoCleanFragment()

            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container_common_expand_list, mFragment,
                    tag
                ).commit()
        } else {
            mFragment = findFragment as PhotoCleanFragment
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_common_expand_list, mFragment, tag)
                .commit()
        }
    }

    companion object {
        const val KEY_CLAN_TYPE = "clean_type"
    }
}
