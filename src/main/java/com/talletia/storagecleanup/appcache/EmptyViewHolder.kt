/*
 * Shows the message for an empty list, and bind picks the text from the row's type.
 */
package com.talletia.storagecleanup.appcache

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talletia.storagecleanup.R

class EmptyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
    private val message: TextView = item.findViewById(R.id.text)

    fun bind(data: EmptyInfo) {
        val context = itemView.context
        // APP_CACHE_TYPE fills the not_found template with the app cache name; any other type
        // leaves the text blank.
        message.text = when (data.type) {
            APP_CACHE_TYPE -> {
                context.getString(
                    R.string.not_found,
                    context.getString(R.string.app_cache_file)
                )
            }
            else -> ""
        }
    }
}
