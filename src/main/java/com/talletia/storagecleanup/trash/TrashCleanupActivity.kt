/*
 * The junk-files screen. startUi launches it, and onCreate sets up a toolbar with an up button. It
 * then inflates the shared expand-list layout into the base activity's root and places a
 * TrashCleanupFragment in that layout's container. The up button closes the screen.
 */
package com.talletia.storagecleanup.trash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.ActionBar

import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.base.BaseActivity

class TrashCleanupActivity: BaseActivity(){
    companion object {
        fun startUi(context: Context) {
            val intent = Intent()
            intent.setClass(context, TrashCleanupActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        // This must run before the transaction, because the fragment's container view id comes
        // from this layout. Passing true attaches the layout to the root at once.
        layoutInflater.inflate(R.layout.activity_common_expand_list, mRootCoordinatorLy, true)
        // On recreation the fragment manager restores the existing fragment by itself, so a new
        // fragment is added only on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container_common_expand_list, TrashCleanupFragment())
                .commit()
        }
    }

    private fun initToolbar() {
        val actionBar: ActionBar? = supportActionBar
        if(actionBar != null) {
            // The mask limits the change to the home-as-up bit and leaves the other display
            // options as they are.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        initTitleView(getString(R.string.junk_files))
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // Returning true marks the up press as handled, and every other item goes to the base
            // class.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
