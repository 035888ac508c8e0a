/*
 * Renders one hot-list page: a heading chosen from the page's category and a list of at most six
 * of its entries. Tapping an entry asks the owning MainFragment to open a search result for that
 * entry's title and URL. Views and the adapter are created lazily on first use, which happens in
 * initView.
 */
package com.fennodor.ck.view.page.main.hot

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseFragment
import com.fennodor.ck.model.entity.response.HotPagerData
import com.fennodor.ck.view.page.main.MainFragment

class HotFragment(
    private val mainFragment: MainFragment,
    private val data: HotPagerData
) : BaseFragment() {
    private val typeView by lazy { findView(R.id.type) as TextView }
    private val countView by lazy { findView(R.id.count) as TextView }
    private val hotList by lazy { findView(R.id.recycler_view_hot) as RecyclerView }

    /**
     * subList caps the rows: 10 entries give indices 0 until 6, while 4 entries give all 4.
     */
    private val hotAdapter by lazy { HotAdapter(data.hots.subList(0, minOf(6, data.hots.size))) }

    override fun getLayoutId() = R.layout.fragment_hot

    override fun initView() {
        super.initView()

        // Categories 1 and 2 each have their own heading, and any other value falls back to the
        // third string.
        getTitleView().text = when (data.category) {
            1 -> getString(R.string.hot_douyin)
            2 -> getString(R.string.hot_kuaishou)
            else -> getString(R.string.hot_baidu)
        }

        getRecyclerView().adapter = getAdapter()

        getAdapter().setOnItemClickListener {
            getMainFragment().openSearchResult(it.title, it.url)
        }
    }

    override fun bindListeners() {}

    fun getData() = data

    fun getAdapter() = hotAdapter

    fun getTitleView() = typeView

    private fun getRecyclerView() = hotList

    fun getMainFragment() = mainFragment
}
