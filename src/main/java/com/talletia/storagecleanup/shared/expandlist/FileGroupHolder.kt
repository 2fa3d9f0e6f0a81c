/*
 * Binds the header row of one file group in a checkable expandable list. bind fills the divider,
 * title, size text and arrow image from the group. setCheckMode maps the adapter's check mode onto
 * the tri-state select icon, and onExpandStatusChanged plays the arrow animation. At the end of
 * the animation the arrow is set to the same image that bind picks for that state, so a rebound
 * row and a finished animation show the same arrow.
 */
package com.talletia.storagecleanup.shared.expandlist

import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter
import com.talletia.storagecleanup.resources.views.TriStateImageView

class FileGroupHolder<T : FileChild, E : FileGroup<T>>(view: View) :
    BaseCheckableExpandableRecyclerViewAdapter.BaseCheckableGroupViewHolder<E>(view) {
    private val divider: View = view.findViewById(R.id.iv_divider_group_expand_list)
    private val container: ConstraintLayout = view.findViewById(R.id.container_group_expand_list)
    private val icon: AppCompatImageView = view.findViewById(R.id.iv_arrow_group_expand_list)
    private val title: AppCompatTextView = view.findViewById(R.id.tv_title_group_expand_list)
    private val summary: AppCompatTextView = view.findViewById(R.id.tv_summary_group_expand_list)
    private val select: TriStateImageView = view.findViewById(R.id.iv_select_group_expand_list)
    /**
     * A mode outside 0 to 2 matches no branch, so the select icon keeps the state it last showed.
     */
    override fun setCheckMode(mode: Int, groupBean: E) {
        // 0: none checked, 1: partly checked, 2: all checked
        when(mode) {
            0 -> select.unchecked()
            1 -> select.semiChecked()
            2 -> select.checked()
        }
    }

    override fun onExpandStatusChanged(relatedAdapter: RecyclerView.Adapter<*>?, isExpanding: Boolean) {
        // show the expanding animation
        icon.drawable?.let {
            // Nothing happens unless the current drawable is an AnimatedVectorDrawable, so a
            // static arrow stays as it is until the next bind.
            if (it is AnimatedVectorDrawable) {
                // what is the state for the end of animation
                val endImage = if(isExpanding) com.talletia.storagecleanup.resources.R.drawable.ic_expand_less_more else com.talletia.storagecleanup.resources.R.drawable.ic_expand_more_less
                it.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                    // When the animation ends, the icon gets a new image for the new state.
                    // Clearing the callbacks removes this listener, so it will not fire again if
                    // the same drawable is started later.
                    override fun onAnimationEnd(drawable: Drawable?) {
                        super.onAnimationEnd(drawable)
                        // keep the image matching the final expand state
                        icon.setImageResource(endImage)
                        // should clear the callbacks
                        it.clearAnimationCallbacks()
                    }
                })
                it.start()
            }
        }
    }

    override fun getGroupView(): View = container

    /**
     * Only the select icon is reported as the checkable region, apart from the container that is
     * reported as the group view.
     */
    override fun getCheckableRegion(): View = select

    fun bind(group: E, isExpand: Boolean) {
        // Only the group flagged isFirst shows the divider. Every other group uses GONE, so the
        // divider takes no layout space.
        divider.visibility = if(group.isFirst) View.VISIBLE else View.GONE
        title.text = group.title
        summary.text = group.formatSize
        // pick the arrow image according to isExpand
        icon.setImageResource(if(isExpand) com.talletia.storagecleanup.resources.R.drawable.ic_expand_less_more else com.talletia.storagecleanup.resources.R.drawable.ic_expand_more_less)
    }
}
