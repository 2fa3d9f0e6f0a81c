/*
 * Base fragment that passes its layout resource straight to Fragment's constructor.
 */
package com.talletia.storagecleanup.resources.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

open class  BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId)
