/*
 * Applies a keep-best option to the fragment's header switch, doing nothing when no header exists.
 */
package com.talletia.storagecleanup.media_clean

internal class PhotoCleanFragmentObserverData3(private val fragment: PhotoCleanFragment) :
  Function1<Boolean, Unit> {
  override fun invoke(keepBestOption: Boolean) {
    fragment.mKeepBestSwitchViewHolder?.keepBestSwitch?.setChecked(keepBestOption)
  }
}
