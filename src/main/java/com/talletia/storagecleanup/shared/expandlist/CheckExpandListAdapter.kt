/*
 * Connects a fixed list of file groups, each holding file children, to the checkable expandable
 * base adapter. Group count and group items come straight from that list. Each row type gets its
 * own inflated layout wrapped in its holder. On bind, the base adapter's step runs first, then the
 * group or child is handed to its holder's bind.
 */
package com.talletia.storagecleanup.shared.expandlist

import android.view.LayoutInflater
import android.view.ViewGroup

import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter

open class CheckExpandListAdapter<T : FileChild, E : FileGroup<T>> (private val groups:List<E>) :
    BaseCheckableExpandableRecyclerViewAdapter<E, T, FileGroupHolder<T, E>, FileChildHolder<T>>(){
    /**
     * Passes the sum of every group's child count to setMaxCheckedNum, so groups with 3 and 4
     * children give 7, and an empty list leaves it at 0.
     */
    init {
        var totalCount = 0
        if (groups.isNotEmpty()){
            totalCount = groups.sumOf { it.childCount }
        }
        setMaxCheckedNum(totalCount)
    }
    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getGroupItem(groupIndex: Int): E {
        return groups[groupIndex]
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, groupViewType: Int): FileGroupHolder<T, E> {
        val itemView = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.layout_expand_list_file_group, parent, false)
        return FileGroupHolder(itemView)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, childViewType: Int): FileChildHolder<T> {
        val itemView = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.layout_expand_list_file_child, parent, false)
        return FileChildHolder(itemView)
    }

    override fun onBindGroupViewHolder(groupViewHolder: FileGroupHolder<T, E>?, groupBean: E, isExpand: Boolean) {
        super.onBindGroupViewHolder(groupViewHolder, groupBean, isExpand)
        groupViewHolder?.bind(groupBean, isExpand)
    }

    override fun onBindChildViewHolder(holder: FileChildHolder<T>?, groupBean: E, childBean: T) {
        super.onBindChildViewHolder(holder, groupBean, childBean)
        holder?.bind(childBean)
    }

}
