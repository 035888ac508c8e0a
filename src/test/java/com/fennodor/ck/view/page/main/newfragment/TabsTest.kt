/*
 * Tests the main page's tab features by driving real views: each test resets the test app, starts
 * MainActivity, clicks views in the current main fragment or in the tab manager it opens (an
 * AddNewFragment child), and waits with settle before checking results. Results are checked in the
 * tab-count text, the manager's RecyclerView adapter and layout manager, the MainViewModel tab
 * lists and FennodorSettings. The footer test needs no activity flow: it binds a FooterAdapter
 * holder directly for each of three states.
 */
package com.fennodor.ck.view.page.main.newfragment

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennodor.ck.AppTestRunner
import com.fennodor.ck.R
import com.fennodor.ck.TestApp
import com.fennodor.ck.TestApp.settle
import com.fennodor.ck.view.page.main.MainActivity
import com.fennodor.ck.view.page.main.MainFragment
import com.fennodor.ck.view.page.main.MainViewModel
import com.fennodor.ck.view.widget.refresh.FooterAdapter
import com.lorlario.lamaiads.database.FennodorSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The open tabs, the tab manager and the footer row. */
@RunWith(AppTestRunner::class)
class TabsTest {
    private lateinit var activity: MainActivity
    /**
     * A getter rather than a stored value, so each access looks up whichever main fragment is
     * current; the switch test relies on this when it compares it with a saved reference.
     */
    private val fragment get() = TestApp.mainFragment(activity)
    /**
     * Being scoped to the activity, this gives the same MainViewModel instance that the activity's
     * fragments share, so its tab lists reflect what the clicks did.
     */
    private val viewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

    @Before
    fun setUp() {
        TestApp.reset()
        activity = TestApp.startMain()
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    private fun openManager(): AddNewFragment {
        // Clicking ll_no_ad opens the manager, and settle lets the fragment transaction finish;
        // single() throws if no AddNewFragment or more than one is attached, failing the test
        // either way.
        view<View>(R.id.ll_no_ad).performClick()
        settle(100)
        return fragment.childFragmentManager.fragments.filterIsInstance<AddNewFragment>().single()
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !! turns
     * that into an exception that fails the test.
     */
    private fun AddNewFragment.row(position: Int) =
        requireView().findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun aNewHomeTabRaisesTheCount() {
        // A fresh start shows one tab; refreshHomePage adds a home tab, so the count goes from 1
        // to 2.
        assertEquals("1", view<TextView>(R.id.tv_count).text)
        activity.refreshHomePage()
        settle(100)
        assertEquals("2", view<TextView>(R.id.tv_count).text)
    }

    @Test
    fun managerSwitchesToATabAndRemovesOne() {
        val first = fragment
        activity.refreshHomePage()
        settle(100)
        val manager = openManager()
        assertEquals(2, manager.getRecyclerView().adapter!!.itemCount)
        // Row 0 is the first tab; clicking it must show that same fragment again and make it
        // current.
        manager.row(0).performClick()
        settle(100)
        assertTrue(!first.isHidden && fragment === first)
        // The manager is looked up again before deleting row 1, the second tab; afterwards only
        // the tab with id 0 is left, and only one MainFragment stays attached to the activity.
        openManager().row(1).findViewById<View>(R.id.delete).performClick()
        settle(100)
        assertEquals(listOf(0), viewModel.getTabs().value!!.map { it.id })
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MainFragment })
    }

    @Test
    fun privateModeKeepsItsOwnTabs() {
        val manager = openManager()
        manager.requireView().findViewById<View>(R.id.private_mode).performClick()
        assertTrue(FennodorSettings.isPrivateBrowsing)
        // The private list starts empty even though the normal list holds one tab.
        assertEquals(0, manager.getRecyclerView().adapter!!.itemCount)
        // Going home in private mode adds a private tab but leaves the normal list at one.
        manager.requireView().findViewById<View>(R.id.home).performClick()
        settle(300)
        assertEquals(1, viewModel.getPrivateTabs().value!!.size)
        assertEquals(1, viewModel.getTabs().value!!.size)
        assertEquals("1", view<TextView>(R.id.tv_count).text)
        // The setting is flipped directly rather than through the toggle, and refreshList reads it
        // again: 2 normal tabs, then 1 private.
        FennodorSettings.isPrivateBrowsing = false
        activity.refreshHomePage()
        settle(100)
        val normal = openManager()
        assertEquals(2, normal.getRecyclerView().adapter!!.itemCount)
        FennodorSettings.isPrivateBrowsing = true
        normal.refreshList()
        assertEquals(1, normal.getRecyclerView().adapter!!.itemCount)
    }

    @Test
    fun styleToggleSwapsGridAndListAndIsKept() {
        val manager = openManager()
        assertTrue(manager.getRecyclerView().layoutManager is GridLayoutManager)
        manager.requireView().findViewById<View>(R.id.style_toggle).performClick()
        assertFalse(manager.getRecyclerView().layoutManager is GridLayoutManager)
        // The manager starts as a grid; one toggle switches it to a list and stores style 1 in
        // FennodorSettings.
        assertEquals(1, FennodorSettings.fragmentStyle)
    }

    @Test
    fun footerShowsLoadingThenDoneAndHidesOtherwise() {
        // The holder is built with a bare FrameLayout parent and view type 0, and states[0] is set
        // before each bind: 1 shows the loading tip with a visible spinner, 2 shows the done tip
        // with the spinner INVISIBLE so it keeps its space, and 0 hides the whole row with GONE.
        val adapter = FooterAdapter()
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.states[0] = 1
        adapter.onBindViewHolder(holder, 0)
        assertEquals("加载中…", holder.tipView.text)
        assertEquals(View.VISIBLE, holder.progressBar.visibility)
        adapter.states[0] = 2
        adapter.onBindViewHolder(holder, 0)
        assertEquals("加载完成", holder.tipView.text)
        assertEquals(View.INVISIBLE, holder.progressBar.visibility)
        adapter.states[0] = 0
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.itemView.visibility)
    }
}
