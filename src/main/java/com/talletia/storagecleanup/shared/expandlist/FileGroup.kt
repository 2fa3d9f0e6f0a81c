/*
 * Groups file children under a title with raw and formatted total sizes and hands the checkable
 * adapter the mutable children list itself. addChild appends to that same list, so child count and
 * lookups follow it at once.
 */
package com.talletia.storagecleanup.shared.expandlist

import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter

open class FileGroup<T: FileChild>(
        var title : String,
        var rawSize : Long = 0,
        var formatSize : String = "",
        var fileChildren: MutableList<T> = mutableListOf(),
        var isFirst: Boolean = false,
) :BaseCheckableExpandableRecyclerViewAdapter.CheckableGroupItem<T> {
    override fun getChildren(): MutableList<T> {
        return fileChildren
    }

    override fun getChildCount(): Int {
        return fileChildren.size
    }

    override fun getChildAt(childIndex: Int): T {
        return fileChildren[childIndex]
    }

    /**
     * An empty group reports false and adds nothing to the adapter's summed child count.
     */
    override fun isExpandable(): Boolean {
        return fileChildren.isNotEmpty()
    }

    fun addChild(child: T){
        fileChildren.add(child)
    }

    override fun toString(): String {
        return "FileGroup{title:${this.title}}"
    }
}
