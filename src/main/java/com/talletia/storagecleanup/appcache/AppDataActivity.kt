/*
 * Screen for the app-data clean list. onCreate copies the launch extra into the shared view model,
 * inflates the common list layout into the base root view, sets the title and the up arrow, and
 * adds the fragment only on first creation.
 */
package com.talletia.storagecleanup.appcache

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.base.BaseActivity

/**
 * Hosts AppDataCleanFragment, which shares this activity's view model.
 */
class AppDataActivity : BaseActivity() {

    private val mViewModel: AppDataCleanViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the screen runs as an app-cache clean.
        mViewModel.isAppcacheClean = intent.getBooleanExtra("is_appcache_clean", true)
        layoutInflater.inflate(R.layout.activity_common_expand_list, mRootCoordinatorLy, true)
        initTitleView(getString(R.string.app_cache_file))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After a recreation the fragment manager restores the fragment itself, so adding another
        // would replace the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_common_expand_list, AppDataCleanFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
