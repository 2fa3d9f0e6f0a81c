/*
 * onCreate finds or adds StorageCleanMainFragment under its tag, onResume asks it to refresh, and
 * the options menu joins two menu files whose items open ClearSettingActivity and
 * InstructionAboutUsActivity.
 */
package com.talletia.storagecleanup.mainui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.setting.ClearSettingActivity
import com.talletia.storagecleanup.setting.InstructionAboutUsActivity

/**
 * The launcher: hosts the main storage screen and opens settings and about from its menu.
 */
class StorageCleanMainActivity : AppCompatActivity() {

    private lateinit var mainFragment: StorageCleanMainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.storage_clean_main_activity)
        // After a recreation the fragment manager has already restored the fragment under
        // FRAGMENT_TAG, so it is reused; a new one is created only when none is found.
        mainFragment = supportFragmentManager.findFragmentByTag(StorageCleanMainFragment.FRAGMENT_TAG)
                as StorageCleanMainFragment? ?: StorageCleanMainFragment().also {
            // commitNow adds the fragment at once, so mainFragment is attached before onResume
            // calls startToRefreshUi on it.
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_fragment, it, StorageCleanMainFragment.FRAGMENT_TAG).commitNow()
        }
    }

    override fun onResume() {
        super.onResume()
        // The fragment drops its SDK-ready listener on pause, so each resume asks again.
        mainFragment.startToRefreshUi()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_setting, menu)
        // Both files inflate into the same menu, so their items show together.
        menuInflater.inflate(R.menu.menu_about_tem, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clear_settings -> startActivity(Intent(this, ClearSettingActivity::class.java))
            R.id.menu_about_tem -> startActivity(Intent(this, InstructionAboutUsActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only for the two handled items, which count as consumed.
        return true
    }
}
