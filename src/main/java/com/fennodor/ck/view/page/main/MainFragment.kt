/*
 * Runs the main browser screen: a three-page hot-content pager that rotates on a timer, a
 * five-column grid of saved sites, a bottom bar with back, forward and menu controls, and the
 * fl_web_container frame. Clicks and MenuDialog callbacks go to helpers that add or remove search,
 * add-new and web-view child fragments in that frame and record the chosen page in
 * currentPageType. Results from other screens return through three launchers registered as fields,
 * and the file picker returns through the deprecated onActivityResult. initData starts an ad
 * chain: a full-screen ad, optionally a reward dialog, then the authorization dialog if it has not
 * been accepted yet. The lifecycle callbacks set isPageResumed, which gates the pager timer, and
 * onDestroyView cancels that timer.
 */
package com.fennodor.ck.view.page.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import tab.TabType

import com.fennodor.ck.CKApplication
import com.fennodor.ck.R
import com.fennodor.ck.base.BaseActivity
import com.fennodor.ck.base.mvvm.BaseVMFragment
import com.fennodor.ck.database.AddWebDataManager
import com.fennodor.ck.model.entity.local.GlobalData
import com.fennodor.ck.view.page.addtab.AddWebActivity
import com.fennodor.ck.view.page.collect.CollectHistoryActivity
import com.fennodor.ck.view.page.login.LoginActivity
import com.fennodor.ck.view.page.main.hot.HotPagerAdapter
import com.fennodor.ck.view.page.main.newfragment.AddNewFragment
import com.fennodor.ck.view.page.main.search.SearchFragment
import com.fennodor.ck.view.page.main.webview.WebViewFragment
import com.fennodor.ck.view.page.user.UserMsgActivity
import com.fennodor.ck.view.widget.NoAdDialog
import com.fennodor.ck.view.widget.common.AuthorizationDialog
import com.lorlario.lamaiads.database.FennodorSettings

import java.util.Timer
import java.util.TimerTask

import kotlin.system.exitProcess

import common.Tasks
import session.UserSession

import logging.AppLog

import event.EventMessage

/**
 * fullScreenAdOnly decides which ad chain initData starts: true shows only the full-screen ad,
 * false follows it with the reward dialog.
 */
class MainFragment(private val fullScreenAdOnly: Boolean = false):BaseVMFragment<MainViewModel>(), View.OnClickListener {
    /**
     * Set true in onResume and false in onPause and onStop. The timer task reads it on the Timer's
     * own thread and skips ticks while the fragment is not in front.
     */
    private var isPageResumed = false
    /**
     * Assigned by startSwitchTimer each time the hot list emits, and cancelled and cleared in
     * onDestroyView.
     */
    private var switchTimer:Timer?=null
    /**
     * Each view is looked up through findView the first time it is read and then reused, so none
     * of these can be touched before the layout exists.
     */
    private val menuIconView by lazy { findView(R.id.iv_menu) as ImageView }
    private val backIconView by lazy { findView(R.id.iv_back) as ImageView }
    private val forwardIconView by lazy { findView(R.id.iv_forward) as ImageView }
    private val noAdLayoutView by lazy { findView(R.id.ll_no_ad) as LinearLayout }
    private val countTextView by lazy { findView(R.id.tv_count) as TextView }
    private val searchIconView by lazy { findView(R.id.iv_search) as ImageView }
    private val rootLayout by lazy { findView(R.id.cl_root) as ConstraintLayout }
    private val giftTextView by lazy { findView(R.id.tv_gift) as TextView }
    private val vipTextView by lazy { findView(R.id.tv_vip) as TextView }
    private val historyTextView by lazy { findView(R.id.tv_history) as TextView }
    private val homeTextView by lazy { findView(R.id.tv_home) as TextView }
    private val tabOneIcon by lazy { findView(R.id.iv_tab_1) as ImageView }
    private val tabTwoIcon by lazy { findView(R.id.iv_tab_2) as ImageView }
    private val tabThreeIcon by lazy { findView(R.id.iv_tab_3) as ImageView }
    private val viewPagerView by lazy { findView(R.id.vp_main) as ViewPager2 }
    private val adContainerView by lazy { findView(R.id.ll_ad_container) as LinearLayout }
    private val homeWebAdapter: HomeWebAdapter by lazy { HomeWebAdapter() }
    private val webListView by lazy { findView(R.id.rv_web_list) as RecyclerView }
    private val webContainer by lazy { findView(R.id.fl_web_container) as FrameLayout }
    private val bottomContainer by lazy { findView(R.id.ll_bottom_container) as LinearLayout }
    /**
     * Stays null when initData finds no MainActivity. The hot-list observer then skips setData
     * through the safe call.
     */
    private var hotAdapter: HotPagerAdapter?=null
    /**
     * The last WebView passed to updateNavButtons. goBackWeb and goForwardWeb act on it, and
     * removeWebFragment clears it so the arrows stop doing anything.
     */
    private var webView: WebView?=null
    /**
     * Passed to MenuDialog so the menu can match the page on top. The show and open helpers set
     * it, and the remove helpers leave it unchanged.
     */
    private var currentPageType=TabType.main
    /**
     * Activity-result launchers must be registered before the fragment is created, so all three
     * are field initializers. This one is used for both the user-info and login screens.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleAuthResult(result)
        }
    /**
     * Used for AddWebActivity. RESULT_OK reloads the saved-site grid.
     */
    private val refreshLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleRefreshResult(result)
        }
    /**
     * Used for CollectHistoryActivity. RESULT_OK opens the returned address.
     */
    private val collectHistoryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleUrlResult(result)
        }
    /**
     * On RESULT_OK, opens a new web page with an empty search text. If the "url" extra is missing
     * or empty, loadSearchResult falls back to search("").
     */
    private fun handleUrlResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data
        if (resultCode == Activity.RESULT_OK) {
            val url = data?.getStringExtra("url")
            openWebPage("",url)
        }
    }

    /**
     * Any code other than RESULT_OK is ignored. The Boolean from checkLogin is discarded here, so
     * the call is only made again after the screen returns.
     */
    private fun handleAuthResult(result: ActivityResult) {
        val resultCode = result.resultCode
        if (resultCode == Activity.RESULT_OK) {
            UserSession.checkLogin()
        }
    }

    /**
     * Delegates to the host MainActivity. Does nothing while detached.
     */
    private fun refreshHome() {
        getMainActivityOrNull()?.refreshHomePage()
    }

    /**
     * Other result codes leave the grid as it is.
     */
    private fun handleRefreshResult(result: ActivityResult) {
        val resultCode = result.resultCode
        if (resultCode == Activity.RESULT_OK) {
            refreshAddData()
        }
    }

    /**
     * Null while the fragment is detached. The cast assumes any host activity is a MainActivity.
     */
    private fun getMainActivityOrNull(): MainActivity? =
        if (activity != null) activity as MainActivity else null

    /**
     * Precondition: the fragment must be attached, because the !! throws when there is no
     * activity. No callback follows the ad.
     */
    private fun showInterstitial(){
        CKApplication.dataManager?.showFullScreenAd(activity = getMainActivityOrNull()!!, null)
    }

    /**
     * Replaces the grid's whole data set with everything AddWebDataManager currently holds.
     */
    private fun refreshAddData() {
        val allAddData = AddWebDataManager.getAllAddData()
        getHomeAdapter().setData(allAddData)
    }

    /**
     * findFragmentById returns the fragment added most recently to the container, so this removes
     * the add-new page only when it is on top. commitAllowingStateLoss lets the removal run even
     * after the state has been saved.
     */
    @SuppressLint("CommitTransaction")
    fun removeAddNewFragment() {
        val currentFragment = childFragmentManager.findFragmentById(R.id.fl_web_container)
        if (currentFragment is AddNewFragment) {
            childFragmentManager.beginTransaction().apply {
                remove(currentFragment)
                commitAllowingStateLoss()
            }
        }
    }
    /**
     * Same top-of-container check as removeAddNewFragment, but for the search page.
     */
    @SuppressLint("CommitTransaction")
    private fun removeSearchFragment() {
        val currentFragment = childFragmentManager.findFragmentById(R.id.fl_web_container)
        if (currentFragment is SearchFragment) {
            childFragmentManager.beginTransaction().apply {
                remove(currentFragment)
                commitAllowingStateLoss()
            }
        }
    }

    /**
     * The nav arrows and the webView reference are reset even when the fragment on top is not a
     * WebViewFragment and nothing is removed.
     */
    @SuppressLint("CommitTransaction")
    private fun removeWebFragment() {
        val currentFragment = childFragmentManager.findFragmentById(R.id.fl_web_container)
        if (currentFragment is WebViewFragment) {
            childFragmentManager.beginTransaction().apply {
                remove(currentFragment)
                commitAllowingStateLoss()
            }
        }
        webView = null
        getForwardIcon().isSelected = false
        getBackIcon().isSelected = false
    }

    // Cycles through the hot pages every three seconds while the fragment is resumed
    private fun startSwitchTimer(){
        switchTimer = Timer().apply {
            // The first switch comes 3 s after scheduling, and later switches come every 3 s.
            // Ticks that arrive while paused are dropped, not queued.
            schedule(object : TimerTask() {
                override fun run() {
                    if(isPageResumed){
                        Tasks.run {
                            getViewPager().apply {
                                // Steps forward through three pages: at page 2 the next index is
                                // 0. Any unexpected index also maps to 0. For example, 1 becomes
                                // 2, and 2 becomes 0.
                                val index = when(currentItem){
                                    0 -> 1
                                    1 -> 2
                                    2 -> 0
                                    else -> 0
                                }
                                setCurrentItem(index,true)
                            }
                        }
                    }
                }
            }, 3000L, 3000L)
        }
    }

    /**
     * No url is passed, so loadSearchResult calls search(msg). For example, searchFor("news")
     * stores "news" in history and runs it as a search.
     */
    fun searchFor(msg: String){
        GlobalData.saveSearchHistory(msg)
        removeSearchFragment()
        openWebPage(msg)
    }

    /**
     * The selected state shows whether back or forward history exists. Storing the view lets the
     * arrows drive this same WebView.
     */
    fun updateNavButtons(view: WebView){
        getForwardIcon().isSelected = view.canGoForward()
        getBackIcon().isSelected = view.canGoBack()
        webView = view
    }

    /**
     * Adds on top of whatever the container already holds. Nothing is removed first.
     */
    private fun showAddNewPage(){
        childFragmentManager.beginTransaction().apply {
            add(R.id.fl_web_container,AddNewFragment(this@MainFragment))
            commitAllowingStateLoss()
        }
        currentPageType = TabType.addNew
    }

    /**
     * The success toast is only wired up through the dialog's clear listener. No other action
     * follows.
     */
    private fun showClearHistoryDialog(){
        ClearHistoryDialog(getMainActivityOrNull()).apply {
            showNow(this@MainFragment.childFragmentManager,"clearHistoryDialog")
            setOnClearListener {
                this@MainFragment.showToast(this@MainFragment.getString(R.string.tips_clear_success))
            }
        }
    }

    /**
     * Unlike the other dialogs, this one is shown on the activity's supportFragmentManager, and it
     * is not shown when there is no activity. The chosen index is saved to FennodorSettings, and
     * the change is applied at once only if a WebViewFragment is on top.
     */
    private fun showFontSizeDialog(){
        val fontSizeDialog = FontSizeDialog(getMainActivityOrNull())
        getMainActivityOrNull()?.supportFragmentManager?.let { fontSizeDialog.showNow(it,"fontSizeDialog") }
        fontSizeDialog.setOnFontSizeListener(object :FontSizeDialog.OnFontSizeListener{
            override fun onFontSizeChanged(index: Int) {
                FennodorSettings.fontSize = index
                val fragment = childFragmentManager.findFragmentById(R.id.fl_web_container)
                if(fragment is WebViewFragment){
                    fragment.updateFontSize()
                }
            }
        })
    }

    /**
     * The page type and collected flag are captured once, when the menu opens. They are not
     * updated while it stays open.
     */
    private fun showMenuDialog(){
        MenuDialog(getMainActivityOrNull(),currentPageType,isPageCollected()).apply {
            showNow(this@MainFragment.childFragmentManager,"menuDialog")
            setOnMenuClickListener(object :MenuDialog.OnMenuClickListener{
                // Removes the search and web pages. An add-new page left on top stays.
                override fun onHome() {
                    removeSearchFragment()
                    removeWebFragment()
                }
                // Only collects when a web page is on top. The menu is dismissed either way.
                override fun onCollect() {
                    val fragment = this@MainFragment.childFragmentManager.findFragmentById(R.id.fl_web_container)
                    if(fragment is WebViewFragment){
                        fragment.collect()
                    }
                    dismiss()
                }

                override fun onAddNew() {
                    showAddNewPage()
                }

                // Both screens return through loginLauncher, so RESULT_OK from either one
                // re-runs the login check.
                override fun onUser() {
                    if (UserSession.checkLogin()) {
                        loginLauncher.launch(Intent(this@MainFragment.requireActivity(), UserMsgActivity::class.java))
                    } else {
                        loginLauncher.launch(Intent(this@MainFragment.requireActivity(), LoginActivity::class.java))
                    }
                }

                override fun onClearHistory() {
                    showClearHistoryDialog()
                    dismiss()
                }

                override fun onShare() {
                    val fragment = this@MainFragment.childFragmentManager.findFragmentById(R.id.fl_web_container)
                    if(fragment is WebViewFragment){
                        fragment.share()
                    }
                }

                override fun onOpenFile() {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.setType("*/*")
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    this@MainFragment.startActivityForResult(intent, 123)
                }
                // The menu is dismissed before the font dialog is shown.
                override fun onFontSize() {
                    dismiss()
                    showFontSizeDialog()
                    dismiss()
                }
                override fun onCollectHistory() {
                    val intent = Intent(getMainActivityOrNull(), CollectHistoryActivity::class.java)
                    // The returned "url" extra is opened by handleUrlResult via
                    // collectHistoryLauncher.
                    intent.putExtra("page_position", 0)
                    collectHistoryLauncher.launch(intent)
                    dismiss()
                }
                // Reloads only a web page on top. The menu is dismissed in every case.
                override fun refresh() {
                    val fragment = this@MainFragment.childFragmentManager.findFragmentById(R.id.fl_web_container)
                    if(fragment is WebViewFragment){
                        fragment.reload()
                    }
                    dismiss()
                }
            })
        }

    }

    /**
     * Returns at once when ads are disabled, so the authorization dialog is not reached on this
     * path. With start chosen, the reward ad plays behind a loading dialog. Either branch then
     * shows the exit ad if authorization was already given, or the authorization dialog if not.
     */
    private fun showRewardDialog() {
        if(!UserSession.isAdEnabled()){
            return
        }
        val rewardDialog = RewardDialog()
        rewardDialog.showNow(childFragmentManager,"rewardDialog")
        // showStart false skips the reward ad but takes the same authorization branch as the end
        // of a played ad.
        rewardDialog.setOnResultListener { showStart ->
            if (showStart) {
                getMainActivityOrNull()?.apply {
                    showLoadingDialog()
                    CKApplication.dataManager?.showRewardAd(this) {
                        dismissLoadingDialog()
                        if (GlobalData.getIsAuthorization()) {
                            showExitAd()
                        } else {
                            showAuthorizationIfNeeded()
                        }
                    }
                }
            } else {
                if (GlobalData.getIsAuthorization()) {
                    showExitAd()
                } else {
                    showAuthorizationIfNeeded()
                }
            }
        }
    }

    /**
     * Returns early once authorization is stored. Otherwise the dialog is posted 50 ms later on
     * the count view's handler rather than shown at once.
     */
    private fun showAuthorizationIfNeeded() {
        if (GlobalData.getIsAuthorization()) {
            return
        }
        getCountText().postDelayed({
            showAuthorizationDialog()
        }, 50)
    }
    /**
     * Cancel ends the whole process with status 0. Confirm stores the flag before dismissing, so
     * later showAuthorizationIfNeeded calls return early. It then shows a full-screen ad, which
     * needs an attached activity because of the !!.
     */
    private fun showAuthorizationDialog(){
        val authorizationDialog = AuthorizationDialog()
        authorizationDialog.showNow(childFragmentManager,"AuthorizationDialog")
        authorizationDialog.setOnAuthorizationListener(object :AuthorizationDialog.OnAuthorizationListener{
            override fun onCancel() {
                exitProcess(0)
            }
            override fun onConfirm() {
                GlobalData.putIsAuthorization()
                authorizationDialog.dismiss()
                CKApplication.dataManager?.showFullScreenAd(getMainActivityOrNull()!!, null)
            }
        })
    }

    @SuppressLint("CommitTransaction")
    private fun showSearchPage(){
        childFragmentManager.beginTransaction().apply {
            add(R.id.fl_web_container,SearchFragment(this@MainFragment))
            commitAllowingStateLoss()
        }
        currentPageType = TabType.search
    }

    /**
     * Does nothing while detached. After the ad, showAuthorizationIfNeeded runs, and it does
     * nothing once authorization is stored.
     */
    private fun showExitAd() {
        getMainActivityOrNull()?.let {
            CKApplication.dataManager?.showFullScreenAd(it) {
                showAuthorizationIfNeeded()
            }
        }
    }

    @SuppressLint("CommitTransaction")
    private fun openWebPage(searchMsg: String, url: String? = null) {
        val webFragment = WebViewFragment(this)
        childFragmentManager.beginTransaction().apply {
            add(R.id.fl_web_container, webFragment)
            commitAllowingStateLoss()
        }
        getViewPager().postDelayed({
            loadSearchResult(url, webFragment, searchMsg)
        }, 200)
        currentPageType = TabType.webview
    }
    private fun loadSearchResult(url: String?, webFragment: WebViewFragment, searchMsg: String) {
        if (url?.isNotEmpty() == true) {
            webFragment.loadUrl(url)
        } else {
            webFragment.search(searchMsg)
        }
    }

    /**
     * Removes only an add-new page on top. The home refresh runs 100 ms later through the
     * activity.
     */
    fun refreshHomeTab() {
        removeAddNewFragment()
        getCountText().postDelayed({
            refreshHome()
        }, 100)
    }

    /**
     * Keeps the shared view model and the activity's tab bar on the same position, and drops an
     * add-new page on top first.
     */
    fun switchTab(position: Int) {
        removeAddNewFragment()
        getViewModel().selectTab(position)
        getMainActivityOrNull()?.selectTab(position)
    }

    // Allows at most three ad requests in a row unless ten seconds pass between them
    private fun shouldShowAd():Boolean{
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - lastRequestTime
        if (diff > 1000 * 10) {
            requestCount=0
        }
        lastRequestTime = currentTime
        return (++requestCount) <= 3
    }

    /**
     * Does nothing when no WebView has been reported or it has no back history.
     */
    private fun goBackWeb(){
        if(webView?.canGoBack() == true){
            webView?.goBack()
        }
    }

    /**
     * Does nothing when no WebView has been reported or it has no forward history.
     */
    private fun goForwardWeb(){
        if(webView?.canGoForward() == true){
            webView?.goForward()
        }
    }

    /**
     * Only event type 2 reacts. The interstitial is posted 50 ms later on the ad container's
     * handler, and all other types are ignored.
     */
    override fun onTabEvent(event: EventMessage) {
        if (event.getType() == 2) {
            getAdContainer().postDelayed({
                showInterstitial()
            }, 50L)
        }
    }

    /**
     * The feed ad is requested first, then the pager adapter is built. Observers are attached only
     * after the adapter exists, so the first hot-list emission has an adapter to fill.
     */
    override fun initData() {
        super.initData()
        initAd()
        getMainActivityOrNull()?.let {
            hotAdapter = HotPagerAdapter(it)
        }
        // This is null when there was no MainActivity, which leaves the pager empty.
        viewPagerView.adapter = hotAdapter
        observeViewModel()
        AppLog.debug("initDullScreen init MainFragment")
        // Both flows start 300 ms after init. The fullScreenAdOnly flow shows only the full-screen
        // ad and never the reward dialog.
        if(fullScreenAdOnly){
            getMenuIcon().postDelayed({
                showVideoAdFlow()
            }, 300)
        }else{
            getMenuIcon().postDelayed({
                showRewardAdFlow()
            }, 300)
        }
    }

    /**
     * The reward dialog is chained after the full-screen ad closes. Does nothing while detached.
     */
    private fun showRewardAdFlow(){
        getMainActivityOrNull()?.let {
            CKApplication.dataManager?.showFullScreenAd(it) {
                showRewardDialog()
            }
        }
    }

    /**
     * The gift and vip entries are hidden when ads are disabled, which also removes their
     * reward-ad clicks. Every click goes through onClick.
     */
    override fun bindListeners() {
        getHomeText().setOnClickListener(this)
        getVipText().setOnClickListener(this)
        getMenuIcon().setOnClickListener(this)
        getBackIcon().setOnClickListener(this)
        getForwardIcon().setOnClickListener(this)
        getNoAdLayout().setOnClickListener(this)
        getSearchIcon().setOnClickListener(this)
        getRewardText().setOnClickListener(this)
        findView(R.id.tv_virtual_no).setOnClickListener(this)
        // The three tab icons show which pager page is current. Exactly one is selected for
        // positions 0 to 2.
        getViewPager().registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                getTabOneIconView().isSelected = position == 0
                getTabTwoIconView().isSelected = position == 1
                getTabThreeIconView().isSelected = position == 2
            }
        })
        getRewardText().visibility = if(UserSession.isAdEnabled()) View.VISIBLE else View.GONE
        getVipText().visibility = if(UserSession.isAdEnabled()) View.VISIBLE else View.GONE

        // Five columns, scrolling vertically.
        getRecyclerView().layoutManager = GridLayoutManager(getMainActivityOrNull(),5,RecyclerView.VERTICAL,false)
        getRecyclerView().adapter = getHomeAdapter()
        // isAdd must be exactly true to open the add screen. Null or false counts as a site item,
        // and data must then be non-null because of the !!.
        getHomeAdapter().setOnItemClickListener { data, isAdd ->
            if (isAdd == true) {
                refreshLauncher.launch(Intent(getMainActivityOrNull(), AddWebActivity::class.java))
            } else {
                openSearchResult(data!!.name, data.url)
            }
        }
        refreshAddData()
    }

    /**
     * Stores the item's name in search history and opens its address. A non-empty url is loaded
     * directly rather than searched.
     */
    fun openSearchResult(msg: String, url: String) {
        GlobalData.saveSearchHistory(msg)
        removeSearchFragment()
        openWebPage(msg, url)
    }

    /**
     * Scoped to the host activity, so the activity and any fragment asking the same provider share
     * one MainViewModel. Nothing is set when detached.
     */
    override fun initViewModel() {
        getMainActivityOrNull()?.let {
            ViewModelProvider(it).get(MainViewModel::class.java)
        }?.let { setViewModel(it) }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * Each id goes to one helper. Note that iv_menu clears the pages and iv_search opens the menu
     * dialog.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.tv_home ->{
                showSearchPage()
            }
            R.id.iv_menu ->{
                resetPages()
            }
            R.id.iv_back ->{
                goBackWeb()
            }
            R.id.iv_forward ->{
                goForwardWeb()
            }
            R.id.ll_no_ad ->{
                showAddNewPage()
            }
            R.id.iv_search ->{
                showMenuDialog()
            }
            // Opens a fixed address with a fixed label. The address is non-empty, so it is loaded
            // rather than searched.
            R.id.tv_virtual_no ->{
                openWebPage("百度","www.baidu.com")
            }
            // The loading view stays up until the reward-ad callback. A completed ad shows a
            // dialog whose confirm restarts the app, and an incomplete one shows a dialog with
            // empty handlers. Exceptions thrown while building either dialog are caught and
            // dropped.
            R.id.tv_vip ->{
                showLoading()
                CKApplication.dataManager?.showRewardAd(activity = getMainActivityOrNull()!!){ isShow ->
                        hideLoading()
                        try {
                            if (isShow) {
                                getMainActivityOrNull()?.let { activity ->
                                    activity.showTipDialog(
                                            "激活成功！",
                                            "恭喜你成功激活模式，请《重新启动APP》后去发现新的惊喜哦~！",
                                            "确定",
                                            "手动重启",
                                            object : BaseActivity.OnDialogClickListener {
                                                override fun onCancel() {
                                                }

                                                override fun onConfirm() {
                                                    CKApplication.application.restartApp()
                                                }
                                            }, show = true, hideCancel = true
                                    )
                                }
                            } else {
                                getMainActivityOrNull()?.let { activity ->
                                    activity.showTipDialog(
                                        "激活失败！",
                                        "请观看完成视频后才能激活该模式哦~！",
                                        "确定",
                                        listener = object : BaseActivity.OnDialogClickListener {
                                            override fun onCancel() {
                                            }

                                            override fun onConfirm() {
                                            }
                                        }, show = false, hideCancel = true
                                    )
                                }
                            }
                        }catch (e:Exception){}
                }
            }
            // Two reward ads are needed. The first opens NoAdDialog, and its confirm plays the
            // second. Only a completed second ad saves the no-ad reward and shows the toast 300 ms
            // later.
            R.id.tv_gift ->{
                val activity = getMainActivityOrNull() ?: return
                CKApplication.dataManager?.showRewardAd(activity) {
                    AppLog.debug("激励回调了")
                    if (it) {
                        try {
                            NoAdDialog().apply {
                                showNow(this@MainFragment.childFragmentManager, "noAdDialog")
                                setOnConfirmListener {
                                    CKApplication.dataManager?.showRewardAd(activity) {
                                        if (it) {
                                            GlobalData.saveNoAdReward()
                                            getCountText().postDelayed( {
                                                activity.showToast(activity.getString(R.string.tips_no_ad_have_open))
                                            }, 300)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * The file picker's answer (request code 123) opens the picked file in a web page.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // The picked content Uri is passed as a string. Being non-empty, it is loaded as an
            // address rather than searched.
            data?.data?.let { openWebPage("", it.toString()) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * The timer is tied to the view, so it is cancelled here rather than in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        switchTimer?.cancel()
        switchTimer=null
    }
    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Stops the pager timer from switching pages while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        isPageResumed = false
    }

    /**
     * Lets the pager timer switch pages again.
     */
    override fun onResume() {
        super.onResume()
        isPageResumed = true
    }

    /**
     * Also covers a stop that is not preceded by the pause handling above.
     */
    override fun onStop() {
        super.onStop()
        isPageResumed = false
    }

    /**
     * Each helper checks only the fragment on top of the container for its own type, and
     * removeWebFragment also resets the arrows.
     */
    private fun resetPages(){
        removeSearchFragment()
        removeWebFragment()
        removeAddNewFragment()
    }

    /**
     * The count shows normal or private tab totals depending on FennodorSettings.isPrivateBrowsing
     * when each list emits, and the other list's emissions are ignored. Each hot-list emission
     * refills the pager, with it!! requiring a non-null list, and starts the timer.
     */
    private fun observeViewModel() {
        getViewModel().getTabs().observe(this) {
            if(FennodorSettings.isPrivateBrowsing){
                return@observe
            }
            getCountText().text = it.size.toString()
        }
        getViewModel().getPrivateTabs().observe(this) {
            if(!FennodorSettings.isPrivateBrowsing){
                return@observe
            }
            getCountText().text = it.size.toString()
        }
        getViewModel().getHotList().observe(this){
            hotAdapter?.setData(this@MainFragment, it!!)
            startSwitchTimer()
        }
    }

    companion object {
        /**
         * Shared by every tab, so the limit counts all feed requests. The first shouldShowAd call
         * sees a very large gap from 0 and resets the count.
         */
        private var requestCount=0
        /**
         * Updated on every call, refused ones included, so requests always less than ten seconds
         * apart never reset the count.
         */
        private var lastRequestTime=0L
    }

    /**
     * These getters return the lazy view fields and adapter as they are, adding no checks.
     */
    private fun getMenuIcon(): ImageView = menuIconView

    private fun getBackIcon(): ImageView =  backIconView
    private fun getSearchIcon(): ImageView = searchIconView

    private fun getTabOneIconView(): ImageView = tabOneIcon
    private fun getTabTwoIconView(): ImageView = tabTwoIcon
    private fun getTabThreeIconView(): ImageView = tabThreeIcon

    private fun getNoAdLayout() = noAdLayoutView
    private fun getRewardText() = giftTextView
    private fun getVipText() = vipTextView
    private fun getForwardIcon():ImageView = forwardIconView
    private fun getHomeText() = homeTextView
    private fun getAdContainer() = adContainerView
    private fun getHomeAdapter(): HomeWebAdapter = homeWebAdapter
    private fun getRecyclerView(): RecyclerView = webListView
    private fun getCountText()=countTextView
    private fun getViewPager() = viewPagerView

    /**
     * The feed ad is loaded into the ad container at the height of R.dimen.ad_container_height.
     * Requests past the shared limit are skipped, and an attached activity is required because of
     * the !!.
     */
    private fun initAd() {
        if(!shouldShowAd()){
            return
        }
        AppLog.debug("initExpressAd:initInformationAd:")
        CKApplication.dataManager?.loadFeedAd(getMainActivityOrNull()!!, getAdContainer(), resources.getDimensionPixelSize(R.dimen.ad_container_height))
    }

    /**
     * The callback is empty, so nothing follows this ad, not even the authorization dialog that
     * showRewardAdFlow can lead to.
     */
    private fun showVideoAdFlow(){
    getMainActivityOrNull()?.let {
        CKApplication.dataManager?.showFullScreenAd(it) {
        }
    }
    }

    /**
     * True only when a WebViewFragment is found in this fragment's child manager and reports
     * isCollected(). Otherwise false.
     */
    private fun isPageCollected() = (childFragmentManager.findFragmentById(R.id.fl_web_container) as? WebViewFragment)?.isCollected() ?:  false
}
