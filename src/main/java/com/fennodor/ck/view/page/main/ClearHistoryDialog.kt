/*
 * Confirm dialog: confirming empties the stored search history and then calls the clear listener,
 * so the caller can redraw its list. Cancel does nothing.
 */
package com.fennodor.ck.view.page.main

import android.app.Activity
import com.fennodor.ck.model.entity.local.GlobalData
import com.fennodor.ck.view.widget.common.ChoiceDialog

/** Asks, then clears the search history. */
class ClearHistoryDialog(activity: Activity?) : ChoiceDialog("清除全部搜索历史？", "清除", "取消") {
    private var onClearListener: (() -> Unit)? = null

    fun setOnClearListener(listener: () -> Unit) {
        onClearListener = listener
    }

    override fun onChoice(confirmed: Boolean) {
        if (!confirmed) return
        GlobalData.clearSearchHistory()
        onClearListener?.invoke()
    }
}
