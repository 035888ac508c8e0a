/*
 * Sets up process-wide state for the app: the instance stores itself in a companion property as
 * soon as its base context is attached, and on creation it runs the shared initializer, starts
 * tracking activities, registers itself as a process lifecycle observer and seeds default web
 * entries when storage is empty. Activity lifecycle callbacks keep a newest-first list of live
 * activities and remember the most recently started one. When the whole process comes back to the
 * foreground, onStateChanged reads both of these to decide whether to open the splash-ad screen.
 * The tracker must be installed before the observer is added, because the ad check needs the
 * activity list. The companion also holds one AdManager, which initDataManager creates lazily.
 */
package com.fennodor.ck

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.AdManager
import com.fennodor.ck.database.AddWebDataManager
import com.fennodor.ck.model.entity.bean.AddWebData
import com.fennodor.ck.view.page.splash.SplashActivity
import com.fennodor.ck.view.page.splash.SplashAdActivity
import config.AppConfig
import io.reactivex.rxjava3.disposables.CompositeDisposable
import session.UserSession
import logging.AppLog
import startup.AppInitializer
import java.util.LinkedList

/**
 * Implementing LifecycleEventObserver lets onCreate register this same object with
 * ProcessLifecycleOwner, so process-level foreground events arrive in onStateChanged.
 */
class CKApplication : Application(), LifecycleEventObserver {
    /**
     * Stays null until initActivityTracker runs, and the ad check in onStateChanged treats null
     * the same as empty. The setter is private, so other code can read the list but only the
     * lifecycle callbacks change it.
     */
    var activities: LinkedList<Activity>? = null
        private set
    /**
     * Written in onActivityStarted and not reset anywhere in this class, so after every activity
     * stops it still refers to the last one started. onStateChanged compares its class name with
     * the splash screen's.
     */
    private var currentActivity: Activity? = null
    /**
     * attachBaseContext runs before onCreate, so assigning the companion reference here makes
     * CKApplication.application readable by everything onCreate calls, including
     * AppInitializer.init.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        CKApplication.application = this
    }

    /**
     * Only adds a log entry before delegating; the returned context comes unchanged from the
     * framework.
     */
    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        AppLog.log("application:createConfigurationContext")
        return super.createConfigurationContext(overrideConfiguration)
    }

    /**
     * Creates a new empty list, then registers callbacks that keep it in sync with created and
     * destroyed activities. Only the created, started and destroyed callbacks do any work.
     */
    fun initActivityTracker() {
        activities = LinkedList()
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // addFirst keeps the newest activity at index 0. For example, creating A and then
                // B gives [B, A].
                activities?.addFirst(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // Records the activity as it becomes visible, so currentActivity follows
                // navigation in both directions, including a return to an activity that was
                // already created.
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle,
            ) {
            }

            // remove finds the activity by equality and returns false if it is absent, for example
            // when it was created before tracking began. Any exception is caught here so that the
            // destroy callback never throws.
            override fun onActivityDestroyed(activity: Activity) {
                try {
                    activities?.remove(activity)
                } catch (e: Exception) {
                    //删除异常
                }
            }
        })
    }

    /**
     * Creates the AdManager only when the companion field is still null; later calls keep the
     * existing instance. Nothing in this class calls it, so the field stays null until other code
     * does.
     */
    fun initDataManager() {
        dataManager ?: run {
            dataManager = AdManager.getInstance(this)
        }
    }


    /**
     * Seeds the web-entry store with 58 default entries grouped under eight tag strings. The tag
     * string becomes each entry's category, and the Chinese comments inside the list give the
     * count for each group: 4 + 9 + 4 + 10 + 8 + 2 + 13 + 8 = 58.
     */
    fun seedDefaultWebData() {
        // Any stored entry, even a single one, skips the whole seed. The list is therefore written
        // only when storage is empty, and entries added to this list later will not reach storage
        // that already holds data.
        if (AddWebDataManager.getAll().isNotEmpty()) return
        // All entries go through a single create call. Only the first four pass b_hot = true;
        // every other entry leaves b_hot at the AddWebData default and differs only in name, url,
        // iconUrl and tags.
        AddWebDataManager.create(
            listOf(
                // 热门搜索 (4个)
                AddWebData(
                    name = "百度",
                    url = "https://www.baidu.com/",
                    iconUrl = 2131558412,
                    b_hot = true,
                    tags = "热门搜索"
                ),
                AddWebData(
                    name = "新华网",
                    url = "www.news.cn",
                    iconUrl = 2131558484,
                    b_hot = true,
                    tags = "热门搜索"
                ),
                AddWebData(
                    name = "小说",
                    url = "https://www.qidian.com/",
                    iconUrl = 2131558414,
                    b_hot = true,
                    tags = "热门搜索"
                ),
                AddWebData(
                    name = "电影",
                    url = "https://www.1905.com/",
                    iconUrl = 2131558475,
                    b_hot = true,
                    tags = "热门搜索"
                ),

                // 追剧首选 (9个)
                AddWebData(
                    name = "爱奇艺",
                    url = "https://www.iqiyi.com/",
                    iconUrl = 2131558477,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "芒果TV",
                    url = "https://www.mgtv.com/",
                    iconUrl = 2131558479,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "搜狐视频",
                    url = "https://tv.sohu.com/",
                    iconUrl = 2131558480,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "百度视频",
                    url = "https://v.xiaodutv.com/",
                    iconUrl = 2131558412,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "腾讯视频",
                    url = "https://v.qq.com/",
                    iconUrl = 2131558481,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "优酷视频",
                    url = "https://www.youku.com/",
                    iconUrl = 2131558483,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "西瓜视频",
                    url = "https://www.ixigua.com/",
                    iconUrl = 2131558482,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "乐事视频",
                    url = "https://movie.le.com/",
                    iconUrl = 2131558478,
                    tags = "追剧首选"
                ),
                AddWebData(
                    name = "CCTV",
                    url = "https://tv.cctv.com/live/cctv5/",
                    iconUrl = 2131558476,
                    tags = "追剧首选"
                ),

                // 二次元 (4个)
                AddWebData(
                    name = "AcFun",
                    url = "https://www.acfun.cn/",
                    iconUrl = 2131558402,
                    tags = "二次元"
                ),
                AddWebData(
                    name = "Bilibili",
                    url = "https://www.bilibili.com/",
                    iconUrl = 2131558403,
                    tags = "二次元"
                ),
                AddWebData(
                    name = "快看漫画",
                    url = "https://www.kuaikanmanhua.com/",
                    iconUrl = 2131558404,
                    tags = "二次元"
                ),
                AddWebData(
                    name = "知音漫客",
                    url = "https://www.zymk.cn/",
                    iconUrl = 2131558405,
                    tags = "二次元"
                ),

                // 数码科技 (10个)
                AddWebData(
                    name = "36氪",
                    url = "https://36kr.com/",
                    iconUrl = 2131558514,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "虎嗅",
                    url = "https://www.huxiu.com/",
                    iconUrl = 2131558517,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "果壳",
                    url = "https://www.guokr.com/",
                    iconUrl = 2131558516,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "IT之家",
                    url = "https://www.ithome.com/",
                    iconUrl = 2131558518,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "少数派",
                    url = "https://sspai.com/",
                    iconUrl = 2131558520,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "爱范儿",
                    url = "https://www.ifanr.com/",
                    iconUrl = 2131558515,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "数字尾巴",
                    url = "https://www.dgtle.com/",
                    iconUrl = 2131558521,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "品玩",
                    url = "https://www.pingwest.com/",
                    iconUrl = 2131558519,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "ZEALER",
                    url = "https://www.zealer.com/",
                    iconUrl = 2131558523,
                    tags = "数码科技"
                ),
                AddWebData(
                    name = "TechWeb",
                    url = "https://www.techweb.com.cn/",
                    iconUrl = 2131558522,
                    tags = "数码科技"
                ),

                // 体育 (8个)
                AddWebData(
                    name = "腾讯体育",
                    url = "https://sports.qq.com/",
                    iconUrl = 2131558510,
                    tags = "体育"
                ),
                AddWebData(
                    name = "网易体育",
                    url = "https://sports.163.com/",
                    iconUrl = 2131558511,
                    tags = "体育"
                ),
                AddWebData(
                    name = "新浪体育",
                    url = "https://sports.sina.cn/",
                    iconUrl = 2131558502,
                    tags = "体育"
                ),
                AddWebData(
                    name = "搜狐体育",
                    url = "https://sports.sohu.com/",
                    iconUrl = 2131558509,
                    tags = "体育"
                ),
                AddWebData(
                    name = "懂球帝",
                    url = "https://www.dongqiudi.com/",
                    iconUrl = 2131558505,
                    tags = "体育"
                ),
                AddWebData(
                    name = "直播吧",
                    url = "https://zhibo8.com/",
                    iconUrl = 2131558508,
                    tags = "体育"
                ),
                AddWebData(
                    name = "NBA中国",
                    url = "https://china.nba.cn/index",
                    iconUrl = 2131558507,
                    tags = "体育"
                ),
                AddWebData(
                    name = "央视体育",
                    url = "https://tv.cctv.com/live/cctv5plus/",
                    iconUrl = 2131558504,
                    tags = "体育"
                ),

                // 搞笑 (2个)
                AddWebData(
                    name = "煎蛋网",
                    url = "https://jandan.net/",
                    iconUrl = 2131558445,
                    tags = "搞笑"
                ),
                AddWebData(
                    name = "最右",
                    url = "https://www.izuiyou.com/",
                    iconUrl = 2131558446,
                    tags = "搞笑"
                ),

                // 生活 (13个)
                AddWebData(
                    name = "丁香医生",
                    url = "https://dxy.com/",
                    iconUrl = 2131558457,
                    tags = "生活"
                ),
                AddWebData(
                    name = "好大夫",
                    url = "https://www.haodf.com/",
                    iconUrl = 2131558458,
                    tags = "生活"
                ),
                AddWebData(
                    name = "马蜂窝",
                    url = "https://www.mafengwo.cn/",
                    iconUrl = 2131558463,
                    tags = "生活"
                ),
                AddWebData(
                    name = "58同城",
                    url = "https://www.58.com/",
                    iconUrl = 2131558456,
                    tags = "生活"
                ),
                AddWebData(
                    name = "携程",
                    url = "https://www.ctrip.com/",
                    iconUrl = 2131558466,
                    tags = "生活"
                ),
                AddWebData(
                    name = "淘宝",
                    url = "https://www.taobao.com/",
                    iconUrl = 2131558465,
                    tags = "生活"
                ),
                AddWebData(
                    name = "京东",
                    url = "https://www.jd.com/",
                    iconUrl = 2131558460,
                    tags = "生活"
                ),
                AddWebData(
                    name = "苏宁易购",
                    url = "https://www.suning.com/",
                    iconUrl = 2131558464,
                    tags = "生活"
                ),
                AddWebData(
                    name = "小红书",
                    url = "https://www.xiaohongshu.com/",
                    iconUrl = 2131558467,
                    tags = "生活"
                ),
                AddWebData(
                    name = "喜马拉雅",
                    url = "https://www.ximalaya.com/",
                    iconUrl = 2131558468,
                    tags = "生活"
                ),
                AddWebData(
                    name = "荔枝FM",
                    url = "https://www.lizhi.fm/",
                    iconUrl = 2131558461,
                    tags = "生活"
                ),
                AddWebData(
                    name = "蜻蜓FM",
                    url = "https://www.qingting.fm/",
                    iconUrl = 2131558459,
                    tags = "生活"
                ),
                AddWebData(
                    name = "猫耳FM",
                    url = "https://m.missevan.com/",
                    iconUrl = 2131558462,
                    tags = "生活"
                ),

                // 财经 (8个)
                AddWebData(
                    name = "新浪财经",
                    url = "https://finance.sina.com.cn/",
                    iconUrl = 2131558436,
                    tags = "财经"
                ),
                AddWebData(
                    name = "搜狐财经",
                    url = "https://business.sohu.com/",
                    iconUrl = 2131558437,
                    tags = "财经"
                ),
                AddWebData(
                    name = "腾讯财经",
                    url = "https://news.qq.com/ch/finance/",
                    iconUrl = 2131558438,
                    tags = "财经"
                ),
                AddWebData(
                    name = "凤凰财经",
                    url = "https://finance.ifeng.com/",
                    iconUrl = 2131558434,
                    tags = "财经"
                ),
                AddWebData(
                    name = "金融界",
                    url = "https://www.jrj.com.cn/",
                    iconUrl = 2131558435,
                    tags = "财经"
                ),
                AddWebData(
                    name = "雪球网",
                    url = "https://xueqiu.com/",
                    iconUrl = 2131558439,
                    tags = "财经"
                ),
                AddWebData(
                    name = "财新网",
                    url = "https://www.caixin.com/",
                    iconUrl = 2131558432,
                    tags = "财经"
                ),
                AddWebData(
                    name = "第一财经",
                    url = "https://www.yicai.com/",
                    iconUrl = 2131558433,
                    tags = "财经"
                )
            )
        )
    }


    /**
     * Relaunches the app from its own launcher intent and then ends the current process. The start
     * request is made before System.exit, because the process cannot issue it afterwards.
     */
    fun restartApp() {
        // 获取应用的启动意图
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        // getLaunchIntentForPackage returns null when the package has no launchable activity. In
        // that case the !! throws here, before any activity is started or the process exits.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // 启动新应用
        startActivity(intent)

        // 结束当前进程
        System.exit(0)
    }

    /**
     * Order matters here. The initializer runs first, then the activity tracker is installed, and
     * only then is the process observer added, so that the ad check in onStateChanged finds a list
     * and not null. Seeding comes last.
     */
    override fun onCreate() {
        super.onCreate()
        AppInitializer.init(this)
        // Passes the smallest Int value to AppConfig.setLevel. This happens after
        // AppInitializer.init, so a level set during initialization is replaced by this one.
        AppConfig.setLevel(Int.MIN_VALUE)
        initActivityTracker()
        // When this observer is added, ProcessLifecycleOwner brings it up to the current process
        // state. Afterwards it receives each later event, such as ON_START whenever the app
        // returns from the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Runs on every process start, but the empty-storage check inside makes every run after
        // the first seed return immediately.
        seedDefaultWebData()
    }

    /**
     * Only logs; the framework calls this when the system as a whole is low on memory.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        AppLog.log("application:onLowMemory");
    }

    /**
     * Logs the framework-supplied trim level before passing it to the superclass unchanged.
     */
    override fun onTrimMemory(level: Int) {
        AppLog.log("application:ontrimMemory:$level");
        super.onTrimMemory(level)
    }

    /**
     * Only ON_START does anything. ProcessLifecycleOwner sends it when the first activity of the
     * process starts, so it fires on a cold launch and again each time the app comes back to the
     * foreground. Every other event is only logged.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                AppLog.log("onStateChanged:Event.ON_START");
                AppLog.log("onStateChanged:${currentActivity?.javaClass?.name}");
                AppLog.log("onStateChanged:${SplashActivity::class.java.name}")
                // 回到前台且当前不在启动页时，展示开屏广告页
                if (currentActivity?.javaClass?.name != SplashActivity::class.java.name) {
                    // Needs at least one tracked live activity, plus approval from UserSession. On
                    // a cold launch the activity being started has normally already been added in
                    // onActivityCreated, so the list is not empty at this point.
                    if (!activities.isNullOrEmpty() && UserSession.shouldShowSplashAd()) {
                        // The intent uses currentActivity as its context, but it is started
                        // through the application's own startActivity.
                        val intent = Intent(
                            currentActivity, SplashAdActivity::class.java
                        )
                        // The call runs on the application context rather than an activity, and
                        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                        // non-activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }
            }

            else -> {
                // Events other than ON_START, such as ON_STOP when the app goes to the background,
                // only produce this log line.
                AppLog.log("onStateChanged:ELSE");
            }
        }
    }
    /**
     * Process-wide references shared with the rest of the app. dataManager can be set only through
     * initDataManager, while application is assigned in attachBaseContext.
     */
    companion object  {
        var dataManager: AdManager? = null
            private set
        /**
         * Reading this before attachBaseContext has run throws
         * UninitializedPropertyAccessException, so it is only usable once the Application object
         * is attached.
         */
        lateinit var application: CKApplication
        private var disposables = CompositeDisposable()
    }
}
