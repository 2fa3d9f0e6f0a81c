/*
 * Shows an alert with Delete and Cancel buttons, and runs the constructor's callback only when
 * Delete is pressed.
 */
package com.talletia.storagecleanup.media_clean

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.talletia.storagecleanup.R

class DeleteDialogFragment(private val onDelete:(()->Unit)? = null) : DialogFragment() {
    companion object {
        const val TAG = "DeleteDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, it has lost the delete that it confirms: it closes.
        if (onDelete == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.delete)
        builder.setMessage(R.string.delete_confirm_msg)
        // With no callback, Delete does nothing beyond closing the dialog, which AlertDialog does
        // by itself after any button click.
        builder.setPositiveButton(R.string.delete) { dialog, _ ->
            onDelete?.invoke()
        }
        // Cancel only closes the dialog, so onDelete is never called from here.
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dismiss()
        }
        return builder.create()
    }
}
