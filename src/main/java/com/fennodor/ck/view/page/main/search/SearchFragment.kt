/*
 * Search page inside a MainFragment: it shows the stored search history and passes either the
 * typed text or a tapped history entry to MainFragment.searchFor.
 */
package com.fennodor.ck.view.page.main.search

import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseFragment
import com.fennodor.ck.model.entity.local.GlobalData
import com.fennodor.ck.view.page.main.MainFragment

/** The search page: an input, a search button and the saved search history. */
class SearchFragment(private val mainFragment: MainFragment) : BaseFragment() {
    /**
     * Looked up on first use, which comes after the view exists, given the order BaseFragment runs
     * its steps in.
     */
    private val input by lazy { findView(R.id.et_search) as EditText }
    private val historyList by lazy { findView(R.id.lv_history) as ListView }

    override fun getLayoutId() = R.layout.fragment_search

    override fun initData() {
        // The history is read once here, when the view is made.
        historyList.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, GlobalData.getSearchHistory())
    }

    override fun bindListeners() {
        findView(R.id.tv_search).setOnClickListener {
            val msg = input.text.toString().trim()
            // The text is trimmed first, so blank input shows a toast instead of searching.
            if (msg.isEmpty()) showToast(getString(R.string.tips_search_empty)) else mainFragment.searchFor(msg)
        }
        historyList.setOnItemClickListener { parent, _, position, _ ->
            mainFragment.searchFor(parent.getItemAtPosition(position) as String)
        }
    }
}
