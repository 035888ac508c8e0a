/*
 * Maps the two ChoiceDialog buttons onto the listener: agree calls onConfirm and disagree calls
 * onCancel. Since ChoiceDialog cannot be cancelled, one of the two must be tapped; with no
 * listener set, the tap does nothing.
 */
package com.fennodor.ck.view.widget.common

/** Asks for consent to the user agreement and privacy policy. */
class AuthorizationDialog : ChoiceDialog("请阅读并同意《用户协议》和《隐私政策》后继续使用", "同意", "不同意") {
    interface OnAuthorizationListener {
        fun onCancel()
        fun onConfirm()
    }

    private var listener: OnAuthorizationListener? = null

    fun setOnAuthorizationListener(listener: OnAuthorizationListener) {
        this.listener = listener
    }

    override fun onChoice(confirmed: Boolean) {
        if (confirmed) listener?.onConfirm() else listener?.onCancel()
    }
}
