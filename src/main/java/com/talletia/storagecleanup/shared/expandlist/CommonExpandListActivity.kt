/*
 * Hosts one subclass-supplied fragment inside the shared expandable-list layout. onCreate turns on
 * the action bar's up arrow, inflates the layout into the base activity's root view, and adds the
 * fragment on a fresh start. Pressing the up arrow finishes the activity.
 */
package com.talletia.storagecleanup.shared.expandlist

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.ActionBar

import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.base.BaseActivity

abstract class CommonExpandListActivity :BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        layoutInflater.inflate(R.layout.activity_common_expand_list,mRootCoordinatorLy,true)
        // On recreation the fragment manager restores the fragment it already had, so skipping the
        // replace keeps that instance and its state instead of swapping in a new one.
        if(savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_common_expand_list, provideFragment())
                .commit()
        }
    }

    private fun initToolbar(){
        supportActionBar?.apply {
            setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        initTitleView("Test")
    }
    abstract fun provideFragment(): CommonExpandListFragment

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> {
                finish()
                return true }
        }
        return super.onOptionsItemSelected(item)
    }
}
