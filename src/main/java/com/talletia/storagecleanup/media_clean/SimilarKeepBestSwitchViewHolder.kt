/*
 * Sets up a list row that shows the similar-photo tip as a plain subheader, hiding the keep-best
 * switch and hint and fixing the row height.
 */
package com.talletia.storagecleanup.media_clean

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talletia.mifavor.widget.SwitchZTE
import com.talletia.storagecleanup.R

class SimilarKeepBestSwitchViewHolder(item: View) : RecyclerView.ViewHolder(item) {
    val foundSimilarTip: TextView = item.findViewById(R.id.found_similar_photo_tip)
    val keepBestSwitch: SwitchZTE = item.findViewById(R.id.keep_best_image_switch)
    private val keepBestHint: TextView = item.findViewById(R.id.keep_best_image_hint)

    init {
        // Only the switch is public, so callers can show it again but never this hint.
        keepBestHint.visibility= View.GONE
        keepBestSwitch.visibility= View.GONE

        item.layoutParams.apply {
            height = item.resources.getDimensionPixelSize(com.talletia.extres.R.dimen.subheader_height01)
            // Reassigning the params makes the view lay out again with the new height.
            item.layoutParams = this
        }
    }
}
