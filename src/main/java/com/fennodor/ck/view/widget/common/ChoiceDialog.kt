package com.fennodor.ck.view.widget.common

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A message with a confirm and a cancel button; onChoice gets which one was tapped. */
abstract class ChoiceDialog(
    private val message: String,
    private val confirmText: String,
    private val cancelText: String,
) : DialogFragment() {
    abstract fun onChoice(confirmed: Boolean)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(confirmText) { _, _ -> onChoice(true) }
            .setNegativeButton(cancelText) { _, _ -> onChoice(false) }
            .create()
    }
}
