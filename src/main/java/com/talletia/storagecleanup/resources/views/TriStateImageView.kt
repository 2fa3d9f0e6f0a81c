/*
 * Image view that shows a three-state checkbox: unchecked, semi-checked or checked. The plain
 * setters swap in a static drawable. The WithAnim variants pick a transition drawable from the
 * current and target state and start it if it is animated. curState records the last requested
 * state, so a repeated request does nothing.
 */
package com.talletia.storagecleanup.resources.views

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.talletia.storagecleanup.resources.R

class TriStateImageView : AppCompatImageView {
    /**
     * Starts unchecked to match the ic_checkbox_off image set after inflation.
     */
    private var curState = UNCHECKED

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        setImageResource(R.drawable.ic_checkbox_off)
    }

    fun checked() = setCheckState(CHECKED)

    fun checkedWithAnim() = setCheckStateWithAnim(CHECKED)

    fun unchecked() = setCheckState(UNCHECKED)


    fun uncheckedWithAnim() = setCheckStateWithAnim(UNCHECKED)

    fun semiChecked() = setCheckState(SEMI_CHECKED)

    fun semiCheckedWithAnim() = setCheckStateWithAnim(SEMI_CHECKED)

    private fun setCheckState(state: Int) {
        if (this.curState == state) {
            return
        }
        val id = when(state) {
            CHECKED -> R.drawable.ic_checkbox_on
            UNCHECKED -> R.drawable.ic_checkbox_off
            SEMI_CHECKED -> R.drawable.ic_checkbox_semi
            else -> INVALID_PARAM
        }
        // An unknown state keeps the current image but is still stored in curState below.
        if (id != INVALID_PARAM) {
            animBackground(id, false)
        }
        this.curState = state
    }

    private fun setCheckStateWithAnim(state: Int) {
        if (this.curState == state) {
            return
        }
        val id = when (state) {
            // Example: UNCHECKED to CHECKED shows ic_checkbox_off_on and starts it. SEMI_CHECKED
            // to CHECKED falls back to the static on image.
            CHECKED -> when (curState) {
                UNCHECKED -> R.drawable.ic_checkbox_off_on
                SEMI_CHECKED -> R.drawable.ic_checkbox_on
                else -> INVALID_PARAM
            }

            UNCHECKED -> when (curState) {
                CHECKED -> R.drawable.ic_checkbox_on_off
                SEMI_CHECKED -> R.drawable.ic_checkbox_semi_off
                else -> INVALID_PARAM
            }
            SEMI_CHECKED -> when (curState) {
                CHECKED -> R.drawable.ic_checkbox_on_semi
                UNCHECKED -> R.drawable.ic_checkbox_off_semi
                else -> INVALID_PARAM
            }
            else -> INVALID_PARAM
        }
        if (id != INVALID_PARAM) {
            animBackground(id, true)
        }
        this.curState = state
    }

    private fun animBackground(imgId: Int, anim: Boolean) {
        setImageResource(imgId)
        // Only an AnimatedVectorDrawable is started; any other drawable is shown as it is.
        if (anim) {
            (this.drawable as? AnimatedVectorDrawable)?.start()
        }
    }

    companion object {

        /**
         * Marks a state, or a pair of states, that has no drawable, so the image is left
         * unchanged.
         */
        const val INVALID_PARAM = -1
        const val UNCHECKED = 0

        const val SEMI_CHECKED = 1

        const val CHECKED = 2
    }
}
