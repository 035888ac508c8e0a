package com.fennodor.ck.view.page.main

import com.fennodor.ck.view.widget.common.ChoiceDialog

/** Offers the reward video; the listener gets whether it was accepted. */
class RewardDialog : ChoiceDialog("观看一段视频，领取今日奖励？", "好的", "不了") {
    private var onResultListener: ((Boolean) -> Unit)? = null

    fun setOnResultListener(listener: (start: Boolean) -> Unit) {
        onResultListener = listener
    }

    override fun onChoice(confirmed: Boolean) {
        onResultListener?.invoke(confirmed)
    }
}
