/*
 * Builds the menu as pairs of a label and a listener method. Collect, share and refresh are left
 * out unless the page type is webview, and tapping a row calls the paired method on the listener.
 * The collect row's label shows whether the page is already collected.
 */
package com.fennodor.ck.view.page.main

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import tab.TabType

/** The main menu; collect, share and refresh are offered while a web page is open. */
class MenuDialog(activity: Activity?, private val currentPageType: TabType, private val isCollected: Boolean) :
    DialogFragment() {
    interface OnMenuClickListener {
        fun onHome()
        fun onCollect()
        fun onAddNew()
        fun onUser()
        fun onClearHistory()
        fun onShare()
        fun onOpenFile()
        fun onFontSize()
        fun onCollectHistory()
        fun refresh()
    }

    private var listener: OnMenuClickListener? = null

    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val onWebPage = currentPageType == TabType.webview
        // listOfNotNull drops the web-only rows, so indices shift: off a web page there are 7 rows
        // and row 2 calls onUser, while on a web page there are 10 and row 2 calls onAddNew.
        val entries = listOfNotNull(
            "首页" to OnMenuClickListener::onHome,
            if (onWebPage) (if (isCollected) "已收藏" else "收藏") to OnMenuClickListener::onCollect else null,
            "标签页" to OnMenuClickListener::onAddNew,
            "用户" to OnMenuClickListener::onUser,
            "清除历史" to OnMenuClickListener::onClearHistory,
            if (onWebPage) "分享" to OnMenuClickListener::onShare else null,
            "打开文件" to OnMenuClickListener::onOpenFile,
            "字体大小" to OnMenuClickListener::onFontSize,
            "收藏夹" to OnMenuClickListener::onCollectHistory,
            if (onWebPage) "刷新" to OnMenuClickListener::refresh else null,
        )
        // When no listener is set, a tap does nothing.
        return AlertDialog.Builder(requireContext())
            .setItems(entries.map { it.first }.toTypedArray()) { _, which -> listener?.let(entries[which].second) }
            .create()
    }
}
