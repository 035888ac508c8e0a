package com.fennodor.ck.view.widget

import com.fennodor.ck.view.widget.common.ChoiceDialog

/** Offers one more reward video to turn ads off for today. */
class NoAdDialog : ChoiceDialog("再看一段视频，今天不再展示广告", "观看", "取消") {
    private var onConfirmListener: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirmListener = listener
    }

    override fun onChoice(confirmed: Boolean) {
        if (confirmed) onConfirmListener?.invoke()
    }
}
