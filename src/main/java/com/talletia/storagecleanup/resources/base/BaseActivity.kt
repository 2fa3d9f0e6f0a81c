package com.talletia.storagecleanup.resources.base

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity

/**
 * Base of the app's list screens: the widget library's sinking title bar, with the content going
 * into mRootCoordinatorLy.
 */
open class BaseActivity : BaseSinkActivity()
