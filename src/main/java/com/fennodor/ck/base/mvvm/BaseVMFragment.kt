/*
 * Fragment base that gets its view model before the BaseFragment view steps run, so initView,
 * initData and bindListeners can already call getViewModel.
 */
package com.fennodor.ck.base.mvvm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fennodor.ck.base.BaseFragment
import java.lang.reflect.ParameterizedType

abstract class BaseVMFragment<VM : ViewModel> : BaseFragment() {
    private var vm: VM? = null

    /** Sets the view model before the view steps run; by default the fragment's own VM. */
    open fun initViewModel() {
        // Reads VM from the direct superclass's type argument, so the concrete fragment must
        // itself extend BaseVMFragment<SomeVM>; the model is scoped to this fragment.
        @Suppress("UNCHECKED_CAST")
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        setViewModel(ViewModelProvider(this)[type])
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before super because super runs the view steps that may need the model.
        initViewModel()
        super.onViewCreated(view, savedInstanceState)
    }

    fun setViewModel(viewModel: VM) {
        vm = viewModel
    }

    fun getViewModel(): VM = requireViewModel()

    fun requireViewModel(): VM = checkNotNull(vm) { "initViewModel set no view model" }
}
