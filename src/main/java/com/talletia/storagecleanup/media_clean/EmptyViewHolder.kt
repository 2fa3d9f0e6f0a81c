/*
 * Fills the empty-list row with an icon and a "not found" message chosen by the EmptyInfo type.
 * bind does all the work and sets both views each time, so a reused holder shows nothing stale.
 */
package com.talletia.storagecleanup.media_clean

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.utils.Utils

class EmptyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
    private val message: TextView = item.findViewById(R.id.text)
    private val icon: ImageView = item.findViewById(R.id.icon)

    fun bind(data: EmptyInfo) {
        // getString resolves strings against the item view's context.
        with(itemView.context) {
            // Only the video and audio cases use this flag. For Portuguese they pick a whole
            // sentence instead of filling the not_found template with a type name.
            val isPortuguese = TextUtils.equals(Utils.getLanguage(),"pt")
            // Type 3 matches no branch, because MEDIA_TYPE_PHOTO and PHOTO_CLEAN_TYPE_ALL both
            // equal 3, so it falls to the generic photo message. Any other unknown number does the
            // same.
            val msgText = when (data.type) {
                MEDIA_TYPE_VIDEO -> {
                    icon.setImageResource(R.drawable.videocam)
                    if (isPortuguese) getString(R.string.not_found_video)
                    else getString(R.string.not_found,
                        getString(R.string.video_file))
                }
                MEDIA_TYPE_AUDIO -> {
                    icon.setImageResource(R.drawable.ic_audio)
                    if (isPortuguese) getString(R.string.not_found_audio)
                    else getString(R.string.not_found,
                        getString(R.string.radio_file))
                }
                PHOTO_CLEAN_TYPE_SCREENSHOT -> {
                    icon.setImageResource(R.drawable.ic_pic)
                    getString(R.string.not_found,
                        getString(R.string.screen_shot))
                }
                PHOTO_CLEAN_TYPE_SIMILAR -> {
                    icon.setImageResource(R.drawable.ic_pic)
                    getString(R.string.not_found,
                        getString(R.string.similar_photo))
                }
                else -> {
                    icon.setImageResource(R.drawable.ic_pic)
                    getString(R.string.not_found,
                        getString(R.string.photo))
                }
            }
            message.text = msgText
        }
    }

}
