/*
 * Holds a titled list of file children and exposes that same list through the checkable group
 * interface. Calls to addChild, or edits made through getChildren, therefore change what the
 * adapter sees.
 */
package com.talletia.storagecleanup.tempcommon

import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter

open class TempCommonFileGroup<T : TempCommonFileChild>(
        var title: String,
        var rawSize: Long = 0L,
        var formatSize: String = "",
        var fileChildren: MutableList<T> = mutableListOf(),
        var isFirst: Boolean = false
) : BaseCheckableExpandableRecyclerViewAdapter.CheckableGroupItem<T> {
    override fun getChildren(): MutableList<T> = fileChildren
    override fun getChildCount(): Int = fileChildren.size
    override fun getChildAt(childIndex: Int): T = fileChildren.get(childIndex)
    /**
     * An empty group reports itself as not expandable. getChildAt throws for an index outside the
     * list.
     */
    override fun isExpandable(): Boolean = fileChildren.isNotEmpty()
    fun addChild(child: T) {
        fileChildren.add(child)
    }
    override fun toString(): String {
        return "FileGroup{title:" + title + "}"
    }
}
