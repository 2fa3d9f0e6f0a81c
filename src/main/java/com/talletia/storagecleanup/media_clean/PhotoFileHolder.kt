/*
 * Binds one photo row in a checkable expandable list. The base adapter calls setCheckMode to show
 * selection through the select icon and an overlay layer. bind sets up the preview button and
 * loads a thumbnail from the file path.
 */
package com.talletia.storagecleanup.media_clean

import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter

import java.io.File

class PhotoFileHolder(item: View) :
        BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableChildViewHolder<PhotoFile>(item) {
    private val thumbnail = item.findViewById<AppCompatImageView>(R.id.photo_thumbnail)
    private val select = item.findViewById<ImageView>(R.id.select_state)
    private val mulchLayer = item.findViewById<View>(R.id.view_mulch_layer)
    private val showPhotoAction = item.findViewById<AppCompatImageView>(R.id.show_photo_action)

    override fun setCheckMode(mode: Int, childBean: PhotoFile) {
        // 0: unchecked, 2: checked; other modes leave the view unchanged
        when (mode) {
            0 -> {
                select.isSelected = false
                mulchLayer.visibility = View.INVISIBLE
            }
            2 -> {
                select.isSelected = true
                mulchLayer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns the whole row view as the checkable region rather than only the select icon.
     */
    override fun getCheckableRegion(): View {
        return itemView
    }

    fun bind(childBean: PhotoFile) {
        // The preview button does nothing when the photo has no Uri.
        showPhotoAction.setOnClickListener {
            childBean.uri?.let { uri ->
                LaunchUtil.actionView(itemView.context, uri, MEDIA_TYPE_PHOTO)
            }
        }

        // Loads the image from the file path, not the Uri, center-cropped. A 30%-scale version is
        // shown while the full image loads.
        Glide.with(itemView.context)
                .load(File(childBean.path))
                .centerCrop()
                .thumbnail(0.3f)
                .into(thumbnail)
    }
}
