/*
 * Single-choice list of nine sizes, indices 0 to 8, with FennodorSettings.fontSize checked on
 * opening.
 */
package com.fennodor.ck.view.page.main

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.lorlario.lamaiads.database.FennodorSettings

/** Offers the font sizes with the stored one marked; index 4 is the normal size. */
class FontSizeDialog(activity: Activity?) : DialogFragment() {
    interface OnFontSizeListener {
        fun onFontSizeChanged(index: Int)
    }

    private var listener: OnFontSizeListener? = null

    fun setOnFontSizeListener(listener: OnFontSizeListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle("字体大小")
        .setSingleChoiceItems(arrayOf("特小", "很小", "较小", "小", "标准", "大", "较大", "很大", "特大"), FennodorSettings.fontSize) { dialog, which ->
            listener?.onFontSizeChanged(which)
            // The dialog closes after reporting; it does not store the index, so saving and
            // applying the choice are left to the listener.
            dialog.dismiss()
        }
        .create()
}
