/*
 * Hosts a single PhotoCleanTypeFragment inside an activity built on BaseActivity. onCreate
 * inflates the shared expand-list layout into the base root view, sets up a toolbar with up
 * navigation, then attaches the fragment under a fixed tag. On recreation, the tagged fragment is
 * reused instead of building a new one.
 */
package com.talletia.storagecleanup.media_clean

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.base.BaseActivity
import com.talletia.storagecleanup.utils.Utils

class PhotoCleanTypeActivity : BaseActivity() {

    /**
     * Assigned on both branches of showPhotoCleanFragment, so it is initialised before onCreate
     * returns.
     */
    private lateinit var mPhotoCleanTypeFragment: PhotoCleanTypeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_common_expand_list, mRootCoordinatorLy, true)
        initToolbar()
        setupView()
        showPhotoCleanFragment(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the activity rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 初始化Toolbar
     */
    private fun initToolbar() {
        // Only the language code "pt" gets the photos string; every other language, including an
        // unknown one, gets photo.
        val title = if (TextUtils.equals(Utils.getLanguage(), "pt")) {
            getString(R.string.photos)
        } else {
            getString(R.string.photo)
        }
        initTitleView(title, null, true, true, false)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The mask argument limits the change to the home-as-up bit, leaving other display
            // options untouched.
            actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP
            )
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupView() {
    }

    private fun showPhotoCleanFragment(savedInstanceState: Bundle?) {
        val photoCleanTypeFragment = supportFragmentManager.findFragmentByTag("PhotoCleanTypeFragment")
        // Both a saved state and a tagged fragment are required; if either is missing, a fresh
        // fragment is added under the same tag.
        if (savedInstanceState != null && null != photoCleanTypeFragment) {
            mPhotoCleanTypeFragment = photoCleanTypeFragment as PhotoCleanTypeFragment
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_common_expand_list, mPhotoCleanTypeFragment,
                    "PhotoCleanTypeFragment").commit()
        } else {
            mPhotoCleanTypeFragment = PhotoCleanTypeFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.container_common_expand_list, mPhotoCleanTypeFragment,
                    "PhotoCleanTypeFragment").commit()
        }
    }
}
