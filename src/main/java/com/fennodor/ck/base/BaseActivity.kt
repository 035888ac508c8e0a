/*
 * Shared activity base with three UI helpers: a short toast, a single blocking progress dialog and
 * a tip dialog with confirm and optional cancel buttons. The progress dialog is held in
 * loadingDialog, so dismissLoadingDialog closes whichever one showLoadingDialog last opened.
 */
package com.fennodor.ck.base

import android.app.AlertDialog
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity() {
    /**
     * Null when no progress dialog is open; showLoadingDialog sets it and dismissLoadingDialog
     * clears it.
     */
    private var loadingDialog: AlertDialog? = null

    interface OnDialogClickListener {
        fun onCancel()
        fun onConfirm()
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLoadingDialog() {
        // A second call while one is showing returns here, so progress dialogs never stack.
        if (loadingDialog?.isShowing == true) return
        // Not cancelable, so back and outside taps leave it open until dismissLoadingDialog.
        loadingDialog = AlertDialog.Builder(this).setView(ProgressBar(this)).setCancelable(false).show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * A tip with a confirm button, and a cancel button unless hideCancel; show marks the tip as
     * good news with an icon.
     */
    fun showTipDialog(
        title: String,
        content: String,
        confirmText: String,
        cancelText: String = "",
        listener: OnDialogClickListener,
        show: Boolean,
        hideCancel: Boolean,
    ) {
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(confirmText) { _, _ -> listener.onConfirm() }
        if (show) builder.setIcon(android.R.drawable.btn_star_big_on)
        // With the default cancelText, the cancel button gets empty text.
        if (!hideCancel) builder.setNegativeButton(cancelText) { _, _ -> listener.onCancel() }
        builder.show()
    }
}
