/*
 * Wraps one WebView. It loads urls or search queries, applies the stored font size as text zoom,
 * and asks MainFragment to update its navigation buttons after each page load. Collecting and
 * sharing use the title and url of the page now shown.
 */
package com.fennodor.ck.view.page.main.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseFragment
import com.fennodor.ck.model.entity.local.GlobalData
import com.fennodor.ck.view.page.main.MainFragment
import com.lorlario.lamaiads.database.FennodorSettings
import java.net.URLEncoder

/** A web page; when a page finishes, the main screen's back and forward follow it. */
class WebViewFragment(private val mainFragment: MainFragment) : BaseFragment() {
    private val webView by lazy { findView(R.id.web_view) as WebView }

    override fun getLayoutId() = R.layout.fragment_webview

    override fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                mainFragment.updateNavButtons(view)
            }
        }
        updateFontSize()
    }

    override fun bindListeners() {}

    /** A url without a scheme is opened over https. */
    fun loadUrl(url: String) {
        // A bare host name with no scheme gains the https prefix, while a url starting with http
        // keeps its own scheme.
        webView.loadUrl(if (Uri.parse(url).scheme == null) "https://$url" else url)
    }

    /**
     * The query is URL-encoded as UTF-8, so spaces become plus signs.
     */
    fun search(msg: String) = loadUrl("https://www.baidu.com/s?wd=" + URLEncoder.encode(msg, "UTF-8"))

    /** Font size index 4 is the normal size; each step is ten percent. */
    fun updateFontSize() {
        // For example, index 4 gives 100, index 0 gives 60 and index 8 gives 140.
        webView.settings.textZoom = 60 + FennodorSettings.fontSize * 10
    }

    /**
     * When there is no title, the url stands in for it.
     */
    fun collect() = GlobalData.collect(webView.title ?: webView.url.orEmpty(), webView.url.orEmpty())

    fun isCollected() = GlobalData.isCollected(webView.url)

    fun share() {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "${webView.title.orEmpty()} ${webView.url.orEmpty()}".trim())
        startActivity(Intent.createChooser(send, null))
    }

    fun reload() = webView.reload()
}
