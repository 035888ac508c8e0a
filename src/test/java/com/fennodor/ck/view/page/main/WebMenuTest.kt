/*
 * Covers search, page loading and every menu entry on a main screen opened after TestApp.reset
 * plus 300 ms. The helpers click a view and let 300 ms pass, open the menu from iv_search and pick
 * an entry by its text, and find the WebView inside the web fragment. When a result opens another
 * activity, the test builds that activity from the intent the shadow recorded, and results coming
 * back are delivered with receiveResult.
 */
package com.fennodor.ck.view.page.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.fennodor.ck.AppTestRunner
import com.fennodor.ck.R
import com.fennodor.ck.TestApp
import com.fennodor.ck.TestApp.settle
import com.fennodor.ck.model.entity.local.GlobalData
import com.fennodor.ck.view.page.collect.CollectHistoryActivity
import com.fennodor.ck.view.page.login.LoginActivity
import com.fennodor.ck.view.page.main.webview.WebViewFragment
import com.fennodor.ck.view.page.user.UserMsgActivity
import com.lorlario.lamaiads.database.FennodorSettings
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import session.UserSession

/** Search, the web page and what the menu opens. */
@RunWith(AppTestRunner::class)
class WebMenuTest {
    private lateinit var activity: MainActivity
    private val fragment get() = TestApp.mainFragment(activity)

    @Before
    fun setUp() {
        TestApp.reset()
        activity = TestApp.startMain()
        settle(300)
    }

    private fun click(id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        settle(300)
    }

    private fun menu(entry: String) {
        click(R.id.iv_search)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // indexOf gives -1 for an entry that is missing, so a renamed entry cannot silently pick a
        // different one.
        shadowOf(dialog).clickOnItem(shadowOf(dialog).items.indexOf(entry))
        settle(300)
    }

    private fun webView(): WebView {
        val web = fragment.childFragmentManager.findFragmentById(R.id.fl_web_container) as WebViewFragment
        return web.requireView().findViewById(R.id.web_view)
    }

    private fun search(text: String) {
        // Goes home first so the search box is on screen.
        click(R.id.tv_home)
        fragment.requireView().findViewById<EditText>(R.id.et_search).setText(text)
        click(R.id.tv_search)
    }

    @Test
    fun searchSavesHistoryAndOpensBaiduButEmptyIsRefused() {
        // An empty query only shows a toast.
        search("")
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        search("天气 预报")
        // The query is stored as typed, spaces included, while the URL carries it encoded with
        // URLEncoder, which turns the space into a plus sign.
        assertEquals(listOf("天气 预报"), GlobalData.getSearchHistory())
        assertEquals("https://www.baidu.com/s?wd=" + URLEncoder.encode("天气 预报", "UTF-8"), shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun aUrlWithoutSchemeOpensOverHttps() {
        // The tapped view must carry an address without a scheme; the page loads it with https in
        // front.
        click(R.id.tv_virtual_no)
        assertEquals("https://www.baidu.com", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun collectedPageComesBackFromTheCollections() {
        click(R.id.tv_virtual_no)
        // Collecting stores the open page's address.
        menu("收藏")
        assertTrue(GlobalData.isCollected("https://www.baidu.com"))
        menu("收藏夹")
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The collections page is built from the recorded intent; tapping its first row puts the
        // address in the result under url.
        val collections = Robolectric.buildActivity(CollectHistoryActivity::class.java, request).setup().get()
        shadowOf(collections.findViewById<ListView>(R.id.lv_collect)).performItemClick(0)
        val result = shadowOf(collections).resultIntent
        assertEquals("https://www.baidu.com", result.getStringExtra("url"))
        // Going home first means that the page loaded after the result can only come from the
        // result.
        menu("首页")
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        settle(300)
        assertEquals("https://www.baidu.com", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun clearHistoryEmptiesIt() {
        GlobalData.saveSearchHistory("新闻")
        // The entry asks for confirmation; only the positive button clears the history and shows
        // the success toast.
        menu("清除历史")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(100)
        assertEquals(emptyList<String>(), GlobalData.getSearchHistory())
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fontSizeChoiceIsStoredAndZoomsThePage() {
        click(R.id.tv_virtual_no)
        // At the default size 4 the zoom is 100.
        assertEquals(100, webView().settings.textZoom)
        menu("字体大小")
        // The item index is stored as the size: item 6 gives size 6 and a zoom of 120.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6)
        assertEquals(6, FennodorSettings.fontSize)
        assertEquals(120, webView().settings.textZoom)
    }

    @Test
    fun loginRefusesAnEmptyAccountAndKeepsAName() {
        // While signed out, the user entry opens LoginActivity for a result.
        menu("用户")
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, request.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).setup().get()
        // An empty account only shows a toast and keeps the page open.
        login.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // With a name, the page finishes and UserSession.checkLogin turns true.
        login.findViewById<EditText>(R.id.et_account).setText("alice")
        login.findViewById<View>(R.id.btn_login).performClick()
        assertTrue(login.isFinishing)
        assertTrue(UserSession.checkLogin())

        // Once signed in, the same entry opens the user page, which shows the account and clears
        // it on logout.
        menu("用户")
        val user = Robolectric.buildActivity(UserMsgActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent)
            .setup().get()
        assertEquals("alice", user.findViewById<TextView>(R.id.tv_account).text)
        user.findViewById<View>(R.id.btn_logout).performClick()
        assertFalse(UserSession.checkLogin())
    }

    @Test
    fun shareAndRefreshActOnTheOpenPageAndAPickedFileOpens() {
        click(R.id.tv_virtual_no)
        // Refresh reloads the open page exactly once.
        menu("刷新")
        assertEquals(1, shadowOf(webView()).reloadInvocations)
        menu("分享")
        // Share starts a chooser whose inner intent has text ending in the page address.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.baidu.com"))
        menu("打开文件")
        // Open file asks for content with ACTION_GET_CONTENT; the returned URI is loaded in the
        // WebView as it is.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/page.html")))
        settle(300)
        assertEquals("content://files/page.html", shadowOf(webView()).lastLoadedUrl)
    }
}
