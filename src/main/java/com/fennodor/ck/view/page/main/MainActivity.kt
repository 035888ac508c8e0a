/*
 * Keeps one MainFragment per open tab in a single container, keyed by the tab id that openTab
 * hands out and records in MainViewModel. Showing a tab hides all the others. Whenever either tab
 * list in the view model changes, fragments whose ids are in neither list are removed. Ids come
 * from a counter that only goes up in this activity.
 */
package com.fennodor.ck.view.page.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity
import com.fennodor.ck.model.entity.bean.FragmentPagerData
import event.EventMessage

/** Holds the open tabs, each a MainFragment, and shows one at a time. */
class MainActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }
    private val tabFragments = mutableMapOf<Int, MainFragment>()
    private var nextTabId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null stops the fragment manager from restoring earlier fragments, which
        // tabFragments would not know about and showOnly could never hide.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        openTab(MainFragment())
        viewModel.getTabs().observe(this) { closeRemovedTabs() }
        viewModel.getPrivateTabs().observe(this) { closeRemovedTabs() }
    }

    /** Shows the tab at that position of the current list and tells it so. */
    fun selectTab(position: Int) {
        // The position indexes the current mode's list; an unknown position or id does nothing.
        val tab = viewModel.getCurrentTabs().value?.getOrNull(position) ?: return
        val fragment = tabFragments[tab.id] ?: return
        showOnly(fragment)
        fragment.onTabEvent(EventMessage(2))
    }

    /** Opens a new home tab in the current mode's list and shows it. */
    fun refreshHomePage() = openTab(MainFragment(true))

    private fun openTab(fragment: MainFragment) {
        val id = nextTabId++
        tabFragments[id] = fragment
        supportFragmentManager.beginTransaction().add(R.id.fl_main_container, fragment).commitAllowingStateLoss()
        viewModel.addTab(FragmentPagerData(id, getString(R.string.tab_home)))
        showOnly(fragment)
    }

    private fun showOnly(shown: MainFragment) {
        supportFragmentManager.beginTransaction().apply {
            tabFragments.values.forEach { if (it === shown) show(it) else hide(it) }
            commitAllowingStateLoss()
        }
    }

    private fun closeRemovedTabs() {
        // Collects the ids open in either mode; for example, normal [0, 2] and private [1] with
        // fragments 0 to 3 removes fragment 3.
        val open = (viewModel.getTabs().value!! + viewModel.getPrivateTabs().value!!).map { it.id }
        val closed = tabFragments.keys.filter { it !in open }
        if (closed.isEmpty()) return
        supportFragmentManager.beginTransaction().apply {
            closed.forEach { remove(tabFragments.remove(it)!!) }
            commitAllowingStateLoss()
        }
    }
}
