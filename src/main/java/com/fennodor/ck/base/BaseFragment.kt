/*
 * Fragment base that inflates getLayoutId without attaching it, then runs initView, initData and
 * bindListeners in that order once the view exists, so each step can use findView. Toast and
 * loading calls reach the host only when it is a BaseActivity, and otherwise do nothing.
 */
package com.fennodor.ck.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import event.EventMessage

abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        bindListeners()
    }

    /**
     * Throws before the view exists, after it is destroyed, or when id is not in the layout.
     */
    fun findView(id: Int): View = requireView().findViewById(id)

    open fun initView() {}

    open fun initData() {}

    abstract fun bindListeners()

    open fun onTabEvent(event: EventMessage) {}

    fun showToast(msg: String) = (activity as? BaseActivity)?.showToast(msg)

    fun showLoading() = (activity as? BaseActivity)?.showLoadingDialog()

    fun hideLoading() = (activity as? BaseActivity)?.dismissLoadingDialog()
}
