/*
 * Drives the tab switcher screen: the open tabs of the current browsing mode are shown either as a
 * two-column grid or as a list. The user can switch style, switch between normal and private mode,
 * pick a tab, close one, go home or leave. Mode and style live in FennodorSettings and the tab
 * lists come from MainViewModel, so each change writes the setting and then reloads the adapters
 * from the matching list. Picking, closing and leaving are passed on to the owning MainFragment.
 */
package com.fennodor.ck.view.page.main.newfragment

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fennodor.ck.R
import com.fennodor.ck.base.mvvm.BaseVMFragment
import com.fennodor.ck.view.page.main.MainActivity
import com.fennodor.ck.view.page.main.MainFragment
import com.fennodor.ck.view.page.main.MainViewModel
import com.lorlario.lamaiads.database.FennodorSettings
import logging.AppLog

class AddNewFragment(private val mainFragment: MainFragment) : BaseVMFragment<MainViewModel>(),
    View.OnClickListener {
    private val rootLayout by lazy { findView(R.id.root_layout) as ConstraintLayout }
    private val contentLayout by lazy { findView(R.id.content_layout) as ConstraintLayout }
    private val normalModeText by lazy { findView(R.id.normal_mode) as TextView }
    private val privateModeText by lazy { findView(R.id.private_mode) as TextView }
    private val styleToggleText by lazy { findView(R.id.style_toggle) as TextView }
    private val pager by lazy { findView(R.id.pager) as ViewPager2 }
    private val tabList by lazy { findView(R.id.recycler_view) as RecyclerView }
    private val bottomLayout by lazy { findView(R.id.bottomView) as LinearLayout }
    private val titleText by lazy { findView(R.id.tab_title) as TextView }
    private val homeText by lazy { findView(R.id.home) as TextView }
    private val backText by lazy { findView(R.id.back) as TextView }


    /**
     * Null while the fragment is detached; when it is attached, the host is cast to MainActivity,
     * which throws if it is another activity.
     */
    private val mainActivity: MainActivity?
        get() = if (activity != null) activity as MainActivity else null

    /**
     * Fetched on every access, so it only works after initViewModel has stored one.
     */
    private val viewModel: MainViewModel
        get() = requireViewModel()
    fun getPrivateModeView() = privateModeText

    fun getStyleToggleView() = styleToggleText
    fun getGridAdapter() = gridTabAdapter

    fun getLinearAdapter() = linearTabAdapter

    fun getRecyclerView() = tabList

    private val linearTabAdapter by lazy {
        FragmentAdapter()
    }

    private val gridTabAdapter by lazy {
        FragmentGridAdapter()
    }
    fun getMainFragment() = mainFragment

    private val itemDecoration by lazy {
        CustomItemDecoration(2, resources.getDimension(R.dimen.titleHeight).toInt())
    }

    /**
     * Only the current mode's list reaches the adapters. With private browsing on, the normal
     * block is skipped and the private list is applied. With it off, the normal list is applied
     * and the private block is skipped.
     */
    fun refreshList(){
        // 刷新暗屏的列表
        val data = viewModel.getTabs().value
        if (data != null && !FennodorSettings.isPrivateBrowsing) {
            getLinearAdapter().setData(data)
            getGridAdapter().setData(data)
            // Both layouts are reversed, so position 0 sits at the bottom edge.
            getRecyclerView().scrollToPosition(0)
        }
        val dataPrivate = viewModel.getPrivateTabs().value
        if (dataPrivate != null && FennodorSettings.isPrivateBrowsing) {
            getLinearAdapter().setData(dataPrivate)
            getGridAdapter().setData(dataPrivate)
            getRecyclerView().scrollToPosition(0)
        }
    }


    /**
     * Exactly one of the two mode labels is selected at a time. A missing current list becomes an
     * empty one, so both adapters show nothing rather than failing.
     */
    fun updateModeView() {
        getNormalModeView().isSelected = !FennodorSettings.isPrivateBrowsing
        getPrivateModeView().isSelected = FennodorSettings.isPrivateBrowsing

        getLinearAdapter().setData(viewModel.getCurrentTabs().value ?: arrayListOf())
        getGridAdapter().setData(viewModel.getCurrentTabs().value ?: arrayListOf())
    }

    /**
     * fragmentStyle 0 gives a two-column grid and any other value a list. Each call replaces the
     * layout manager, the adapter and both listeners, so calling it again after a style change is
     * enough. The !! reads need the chosen tab list to hold a value already.
     */
    fun setupRecycler() {
        if (FennodorSettings.fragmentStyle == 0) {
            // 显示为瀑布流的标签列表
            getRecyclerView().layoutManager =
                GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false).apply {
                    reverseLayout = true
                }
            getRecyclerView().adapter = getGridAdapter()
            getGridAdapter().setData(
                if (FennodorSettings.isPrivateBrowsing) viewModel.getPrivateTabs().value!! else viewModel.getTabs().value!!
            )
            getGridAdapter().setOnItemClickListener { position, _ ->
                getMainFragment().switchTab(position)
            }
            // The grid passes the tab id too; the tab is removed first, and when its id is 0
            // MainFragment then switches to tab 0.
            getGridAdapter().setOnItemRemoveListener { position, tabId ->
                if (FennodorSettings.isPrivateBrowsing) {
                    viewModel.removePrivateTab(position)
                    if (tabId == 0) { // 首页退出暗屏
                        getMainFragment().switchTab(0)
                    }
                } else {
                    viewModel.removeTab(position)
                    if (tabId == 0) { // 首页退出暗屏
                        getMainFragment().switchTab(0)
                    }
                }
            }
        } else {
            // 显示为列表的标签列表
            getRecyclerView().layoutManager =
                LinearLayoutManager(activity).apply {
                    reverseLayout = true
                    stackFromEnd = true
                }
            getRecyclerView().adapter = getLinearAdapter()
            getLinearAdapter().setData(
                if (FennodorSettings.isPrivateBrowsing) viewModel.getPrivateTabs().value!! else viewModel.getTabs().value!!
            )
            getLinearAdapter().setOnItemClickListener { position, _ ->
                getMainFragment().switchTab(position)
            }
            // Unlike the grid, a list removal gets only the position and never switches tabs
            // afterwards.
            getLinearAdapter().setOnItemRemoveListener { position ->
                if (FennodorSettings.isPrivateBrowsing) {
                    viewModel.removePrivateTab(position)
                } else {
                    viewModel.removeTab(position)
                }
            }
        }
    }

    override fun initView() {
        updateModeView()

        setupRecycler()

        refreshList()

        // 设置退出
        AppLog.log("initDullScreen init AddNewFragment")
        // The callback is registered with this fragment as lifecycle owner, so it only takes back
        // presses while the fragment is started and is dropped when the fragment is destroyed. A
        // back press then closes this screen, just like the back button.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // 这里处理返回键事件
                    AppLog.log("onBackPressedCallback")
                    getMainFragment().removeAddNewFragment()
                }
            }
        )

    }


    override fun bindListeners() {
        getHomeView().setOnClickListener(this)
        getBackView().setOnClickListener(this)
        getStyleToggleView().setOnClickListener(this)
        getNormalModeView().setOnClickListener(this)
        getPrivateModeView().setOnClickListener(this)

    }

    /**
     * When the fragment is attached to MainActivity, the ViewModel comes from the activity's
     * provider, so it is shared with everything else scoped to that activity; otherwise the base
     * class supplies one.
     */
    override fun initViewModel() {
        val provider = mainActivity?.let { ViewModelProvider(it) }
        provider?.let {
            setViewModel(it.get(MainViewModel::class.java))
        } ?: super.initViewModel()
    }

    override fun getLayoutId() = R.layout.fragment_add

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.style_toggle -> {
                // Only 0 maps to 1; any other value, such as 1 or 5, maps back to 0.
                FennodorSettings.fragmentStyle = if (FennodorSettings.fragmentStyle == 0) {
                    1
                } else {
                    0
                }
                setupRecycler()
            }

            R.id.normal_mode -> {
                // Tapping the mode that is already active does nothing, so the lists are not
                // reloaded needlessly.
                if (!FennodorSettings.isPrivateBrowsing) return
                FennodorSettings.isPrivateBrowsing = false
                updateModeView()
            }

            R.id.private_mode -> {
                if (FennodorSettings.isPrivateBrowsing) return
                FennodorSettings.isPrivateBrowsing = true
                updateModeView()
            }

            R.id.home -> {
                getMainFragment().refreshHomeTab()
            }

            R.id.back -> {
                getMainFragment().removeAddNewFragment()
            }
        }
    }

    fun getNormalModeView() = normalModeText

    fun getHomeView() = homeText
    fun getBackView() = backText

    /**
     * Shifts items sideways by column: column = position % spanCount. The first column gets
     * +spacing on the left and every other column gets -spacing. With spanCount 2 and spacing 40,
     * position 4 gets 40 and position 5 gets -40. A view with no adapter position (-1) gives
     * column -1 and so gets -spacing.
     */
    class CustomItemDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // 获取子视图的位置
            val column = position % spanCount // 获取子视图的列位置
            val spaceL = if (column == 0) spacing else -spacing // 计算左边距

            outRect.set(spaceL, 0, 0, 0) // 设置子视图的边距
        }
    }
}
