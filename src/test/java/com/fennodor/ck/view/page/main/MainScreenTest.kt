/*
 * Checks the home grid, adding a site and the rotating hot lists on a main screen opened after
 * TestApp.reset. The fragment getter asks the activity each time, so helpers always act on the
 * visible MainFragment. Results that Robolectric does not route back between activities are handed
 * over with receiveResult, and web loads are read from the WebView shadow.
 */
package com.fennodor.ck.view.page.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fennodor.ck.AppTestRunner
import com.fennodor.ck.R
import com.fennodor.ck.TestApp
import com.fennodor.ck.TestApp.settle
import com.fennodor.ck.model.entity.local.GlobalData
import com.fennodor.ck.view.page.addtab.AddWebActivity
import com.fennodor.ck.view.page.main.hot.HotFragment
import com.fennodor.ck.view.page.main.hot.HotPagerAdapter
import com.fennodor.ck.view.page.main.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home grid, the add-site page and the hot lists. */
@RunWith(AppTestRunner::class)
class MainScreenTest {
    private lateinit var activity: MainActivity
    private val fragment get() = TestApp.mainFragment(activity)

    @Before
    fun setUp() {
        TestApp.reset()
        activity = TestApp.startMain()
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    /**
     * Reads only the children the RecyclerView has laid out, in position order; items that are not
     * laid out are not listed.
     */
    private fun gridNames(): List<String> = view<RecyclerView>(R.id.rv_web_list).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    private fun loadedUrl(): String? {
        val web = fragment.childFragmentManager.findFragmentById(R.id.fl_web_container) as WebViewFragment
        // Null until the web fragment's WebView has loaded something.
        return shadowOf(web.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl
    }

    @Test
    fun homeGridOpensASiteAndReloadsAfterASiteIsAdded() {
        // Four home sites, then the add tile last.
        assertEquals(listOf("百度", "新华网", "小说", "电影", "+"), gridNames())
        // Tapping a site loads its page and records the site's name as a search history entry.
        view<RecyclerView>(R.id.rv_web_list).getChildAt(1).performClick()
        settle(300)
        assertEquals("https://www.news.cn", loadedUrl())
        assertEquals(listOf("新华网"), GlobalData.getSearchHistory())

        // Position 4 is the add tile, which opens AddWebActivity for a result.
        view<RecyclerView>(R.id.rv_web_list).getChildAt(4).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AddWebActivity::class.java.name, request.component!!.className)
        val addWeb = Robolectric.buildActivity(AddWebActivity::class.java, request).setup().get()
        val sites = addWeb.findViewById<LinearLayout>(R.id.ll_sites)
        val iqiyi = (0 until sites.childCount).map { sites.getChildAt(it) as TextView }.first { it.text == "爱奇艺" }
        // Picking a site finishes the add page with RESULT_OK.
        iqiyi.performClick()
        assertTrue(addWeb.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(addWeb).resultCode)
        // The result is delivered by hand; the grid then lists the new site before the add tile.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        settle(100)
        assertEquals(listOf("百度", "新华网", "小说", "电影", "爱奇艺", "+"), gridNames())
    }

    @Test
    fun hotListsTurnEveryThreeSecondsAndOpenAnEntry() {
        val pager = view<ViewPager2>(R.id.vp_main)
        val adapter = pager.adapter as HotPagerAdapter
        // The calls to requireView on these pages below only work if createFragment returns the
        // fragments the pager attached, not new ones.
        val pages = (0 until adapter.itemCount).map { adapter.createFragment(it) as HotFragment }
        assertEquals(listOf(0, 1, 2), pages.map { it.getData().category })
        // Three pages for categories 0 to 2, with six entries each, and the first page's tab
        // marked selected.
        assertEquals(listOf(6, 6, 6), pages.map { it.getAdapter().itemCount })
        assertEquals("百度热搜", pages[0].getTitleView().text)
        assertTrue(view<View>(R.id.iv_tab_1).isSelected)

        // 3200 ms is just past one turn of three seconds, so the pager is on page 1 and the second
        // tab is selected.
        settle(3200)
        assertEquals(1, pager.currentItem)
        assertTrue(view<View>(R.id.iv_tab_2).isSelected)

        val list = pages[0].requireView().findViewById<RecyclerView>(R.id.recycler_view_hot)
        // Tapping an entry searches its text in the web view.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(300)
        assertEquals("https://www.baidu.com/s?wd=冬至习俗", loadedUrl())

        // Rotates the data left by one, giving categories 1, 2, 0.
        val turned = pages.map { it.getData() }.let { it.drop(1) + it.take(1) }
        adapter.setData(fragment, turned)
        settle(100)
        // After new data, the one resumed hot page must show the category that now sits at the
        // pager's current position, not the one it held before.
        val shown = activity.supportFragmentManager.fragments.filterIsInstance<HotFragment>().single { it.isResumed }
        assertEquals(turned[pager.currentItem].category, shown.getData().category)
    }
}
