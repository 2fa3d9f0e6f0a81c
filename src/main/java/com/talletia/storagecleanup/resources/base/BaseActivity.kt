package com.talletia.storagecleanup.resources.base

import android.os.Bundle
import android.view.View

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity
import com.talletia.storagecleanup.R

/**
 * Base of the app's list screens: the widget library's sinking title bar, with the content going
 * into mRootCoordinatorLy.
 */
open class BaseActivity : BaseSinkActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list body (container_common_expand_list) is as tall as the window below the collapsed
        // app bar, so what the bar can still scroll away lies below the window: its foot is padded
        // by that much, and a bar at the foot of its content stays on screen.
        mAppBarLy.addOnOffsetChangedListener { bar, offset ->
            findViewById<View>(R.id.container_common_expand_list)?.setPadding(0, 0, 0, bar.totalScrollRange + offset)
        }
    }
}
