/*
 * Child-row holder for the checkable list. It looks up the row's icon, title, summary and check
 * views once at construction. It shows the check state from the mode the base adapter passes and
 * offers the check view as the row's checkable region. bind copies a child's fields into the row.
 */
package com.talletia.storagecleanup.shared.expandlist

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter
import com.talletia.storagecleanup.resources.views.TriStateImageView

open class FileChildHolder<T : FileChild>(item :View):
    BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableChildViewHolder<T>(item){

    private val icon : AppCompatImageView = item.findViewById(R.id.iv_icon_child_expand_list)
    private val title : AppCompatTextView = item.findViewById(R.id.tv_title_child_expand_list)
    private val summary : AppCompatTextView = item.findViewById(R.id.tv_summary_child_expand_list)
    private val select : TriStateImageView = item.findViewById(R.id.iv_select_child_expand_list)
    override fun setCheckMode(mode: Int, childBean: T) {
        // 0 = unchecked, 2 = checked; other modes leave the view as it is
        when(mode) {
            0 -> {
                select.unchecked()
            }
            2 ->
                select.checked()
        }
    }

    override fun getCheckableRegion(): View? {
        return select
    }

    /**
     * A null field skips its update, so a recycled row keeps the icon or text of the child it
     * showed before.
     */
    fun bind(childBean: T){
        childBean.icon?.let {
            icon.setImageResource(it)
        }
        childBean.name?.let {
            title.text = it
        }
        childBean.formatSize?.let {
            summary.text = it
        }
    }
}
