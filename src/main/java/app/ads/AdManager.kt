/*
 * Wraps the ad SDK behind one shared object that the app uses to start the SDK, show splash,
 * reward, full screen and feed ads, and send device identifiers to a server until one send
 * succeeds. getInstance builds the single manager, and its init block sets up helper modules and
 * hands reportAnalysis to Agent.init as a callback. Every loader gets its native loader from
 * TTAdSdk.getAdManager, so loading relies on the start done by initSdk. A failed splash falls
 * through to an immediately shown full screen ad. A splash that appears destroys any full screen
 * ad still marked as showing and starts a new preload. Listeners of separate requests share the
 * rewardShowing, rewardArrived and fullScreenShowing flags and the cached fullScreenAd, so the
 * points where these are reset decide what later calls see.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.google.gson.Gson
import com.lorlario.lamaiads.database.FennodorSettings
import com.lorlario.lamaiads.model.AnalysisParam
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import provider.AppContextProvider
import common.Agent
import common.Tasks
import display.Screen
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import logging.Logger
import device.ClientListener
import device.Sdk

/**
 * The private constructor means instances are made only through getInstance, so the init block and
 * its SDK setup run once for the single stored instance.
 */
class AdManager private constructor(private val application: Application) {

    /**
     * Most Logger.log calls pass this tag. The splash and feed logs pass only a message.
     */
    private val logTag = "AdKit"

    companion object {
        /**
         * Each loader uses one of these slot ids. The cached full screen path and the immediate
         * full screen path use separate ids, so a preload and a fallback request do not share a
         * slot.
         */
        private const val CODE_NATIVE = "YOUR_NATIVE_CODE_ID"
        private const val CODE_REWARD = "YOUR_REWARD_CODE_ID"
        private const val CODE_SPLASH = "YOUR_SPLASH_CODE_ID"
        private const val CODE_FULL_SCREEN = "YOUR_FULL_SCREEN_CODE_ID"
        private const val CODE_CACHED_FULL_SCREEN = "YOUR_CACHED_FULL_SCREEN_CODE_ID"

        /**
         * Volatile lets the unlocked read in getInstance see a fully built manager that another
         * thread has published.
         */
        @Volatile
        private var instance: AdManager? = null

        /**
         * The first check skips the lock once the manager exists. The second check, inside
         * synchronized, stops two threads that both saw null from building two managers. Once a
         * manager exists, the application argument of later calls is ignored.
         */
        fun getInstance(application: Application): AdManager = instance ?: synchronized(this) {
            instance ?: AdManager(application).also { instance = it }
        }
    }

    init {
        AppContextProvider.init(application)
        Sdk.init(application, false, object : ClientListener {
            override fun onError(clientId: String, error: Exception) {}
        })
        // A null user agent is stored as an empty string, so reportAnalysis always has a non-null
        // header value.
        FennodorSettings.userAgent = Agent.userAgent(application) ?: ""
        Agent.init(application) { reportAnalysis() }
    }

    /**
     * Splash request info passed into the mediation slot built in loadSplashAd.
     */
    class SplashRequestInfo : MediationSplashRequestInfo("pangle", "YOUR_PANGLE_SPLASH_CODE_ID", "YOUR_APP_ID", null)

    /**
     * When start reports fail, the method calls itself again with the same callback. This repeats
     * for as long as fail keeps arriving, so the callback runs only after a start that succeeds.
     */
    private fun initPangle(callback: (() -> Unit)?) {
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun fail(code: Int, message: String?) {
                Logger.log(logTag, "initPangle:fail:${message}")
                initPangle(callback)
            }

            override fun success() {
                Logger.log(logTag, "initPangle:success")
                // The callback is passed to Tasks.run instead of being called directly in the SDK
                // callback. A null callback turns this into a no-op.
                Tasks.run { callback?.invoke() }
            }
        })
    }

    // Sends the device identifiers until the server has accepted them once
    private fun reportAnalysis() {
        if (FennodorSettings.isAnalysis) return
        val client = OkHttpClient()
        val gson = Gson()
        val oaid = FennodorSettings.oaid
        val imei = FennodorSettings.imei
        val androidId = FennodorSettings.androidId
        // The imeiMd5 field carries the oaid value. All three identifiers are sent as
        // FennodorSettings holds them at the moment of the call.
        val bean = AnalysisParam(eventId = "oO0RnNMQe4um8n8PWU1p", androidId = androidId, imei = imei, imeiMd5 = oaid)
        val json = gson.toJson(bean)
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = json.toRequestBody(mediaType)
        val request = Request.Builder()
            .url("https://tracker.example/event/trigger")
            .post(requestBody)
            .addHeader("Client-Device", "android")
            .addHeader("User-Agent", FennodorSettings.userAgent)
            .build()
        // The call is asynchronous, and the flag changes only when a reply arrives. If
        // reportAnalysis runs again before the first reply, a second request goes out.
        client.newCall(request).enqueue(object : Callback {
            // A network failure leaves isAnalysis false, so the next call retries.
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code == 200) {
                    FennodorSettings.isAnalysis = true
                }
                // The response is closed whatever its status code, which releases its body and
                // connection.
                response.close()
            }
        })
    }

    /**
     * If TTAdSdk.init returns false, this is posted again with the same arguments. On true,
     * initPangle starts the SDK, and the callback runs after that start succeeds.
     */
    fun initSdk(context: Context, appName: String, callback: (() -> Unit)?) {
        if (
            TTAdSdk.init(
                context,
                TTAdConfig.Builder()
                    .appId("YOUR_APP_ID")
                    .setMediationConfig(MediationConfig.Builder().build())
                    .customController(object : TTCustomController() {
                        // All three overrides return false, which tells the SDK it may not use
                        // phone state, location or external storage writes.
                        override fun isCanUsePhoneState(): Boolean {
                            return false
                        }

                        override fun isCanUseLocation(): Boolean {
                            return false
                        }

                        override fun isCanUseWriteExternal(): Boolean {
                            return false
                        }
                    })
                    .useTextureView(true)
                    .appName(appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(false)
                    .directDownloadNetworkType(4)
                    .supportMultiProcess(false)
                    .useMediation(true)
                    .build()
            )
        ) {
            Logger.log(logTag, "isInit:success")
            // Starting happens only after init returns true. The caller's callback is passed on to
            // initPangle unchanged.
            initPangle(callback);
        } else {
            Logger.log(logTag, "isInit:fail")
            // Each retry re-enters initSdk through Tasks.run and rebuilds the whole config, until
            // init returns true.
            Tasks.run { initSdk(context, appName, callback) }
        }
    }

    /**
     * Set true by a reward ad's onAdShow, and set false when it closes or a load fails. While it
     * is true, loadRewardAd returns at once without ever calling its callback, and a reward ad
     * that has just loaded is dropped. The property is public, so outside code can read or change
     * it.
     */
    var rewardShowing: Boolean = false
    /**
     * Holds the latest value from onRewardVerify or onRewardArrived, whichever fired last.
     * onAdClose reads it and resets it to false after the callback, so the next reward ad starts
     * from false.
     */
    private var rewardArrived: Boolean = false
    /**
     * Assigned only by loadCachedFullScreenAd with isCache true, and cleared when that ad closes or
     * is cleaned up.
     */
    var fullScreenAd: TTFullScreenVideoAd? = null
    /**
     * True between onAdShow and onAdClose for ads shown by showFullScreenAd or by
     * loadCachedFullScreenAd with isCache false. loadFullScreenAd never sets it. cleanupFullScreen
     * acts only while it is true.
     */
    private var fullScreenShowing: Boolean = false

    /**
     * splashExitFunction runs when the splash closes, when the group is null or the activity is
     * finishing, and after the full screen fallback. A render success that delivers a null ad
     * returns without running it.
     */
    fun showSplashAd(activity: Activity, adGroups: ConstraintLayout, splashExitFunction: () -> Unit) {
        loadSplashAd(activity, adGroups, splashExitFunction)
    }

    fun showFullScreenAd(activity: Activity, callback: (() -> Unit)?) {
        // apply returns the ad, so the elvis branch runs only when fullScreenAd is null. That
        // branch is a lambda built and invoked in place.
        fullScreenAd?.apply {
            setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                override fun onAdShow() {
                    Logger.log(logTag, "initDullScreen:onAdShow")
                    fullScreenShowing = true
                }

                override fun onAdVideoBarClick() {
                    Logger.log(logTag, "initDullScreen:onAdVideoBarClick")
                }

                override fun onAdClose() {
                    Logger.log(logTag, "initDullScreen:onAdClose")
                    // The ad is destroyed and the field cleared on close, so the same cached ad is
                    // shown at most once. The next call takes the load path unless
                    // preloadFullScreenAd has filled the field again.
                    fullScreenAd?.mediationManager?.destroy()
                    fullScreenAd = null
                    fullScreenShowing = false
                    // The callback runs about 200 ms after close, through Tasks.run. Nothing here
                    // starts a new preload.
                    GlobalScope.launch {
                        delay(200)
                        Tasks.run { callback?.invoke() }
                    }
                }

                override fun onVideoComplete() {
                    Logger.log(logTag, "initDullScreen:onVideoComplete")
                }

                override fun onSkippedVideo() {
                    Logger.log(logTag, "initDullScreen:onSkippedVideo")
                }
            })
            // The listener is attached just before showing, because a preloaded ad is stored
            // without one.
            showFullScreenVideoAd(activity)
        } ?: {
            // Nothing cached yet, load and show right away
            loadCachedFullScreenAd(activity, false, callback)
        }()
    }

    /**
     * The callback gets true only if a reward callback reported a valid reward before the ad
     * closed, and false on a load error. It is never called when the request is dropped.
     */
    fun showRewardAd(activity: Activity, callback: (Boolean) -> Unit) {
        loadRewardAd(activity, callback)
    }

    fun cleanupFullScreen(activity: Activity) {
        if (fullScreenShowing) {
            fullScreenAd?.mediationManager?.destroy()
            fullScreenAd = null
            fullScreenShowing = false
            preloadFullScreenAd(activity)
        }
    }

    private fun loadRewardAd(activity: Activity, callback: (Boolean) -> Unit) {
        // This guard drops the request while a reward ad is on screen. The flag is set only in
        // onAdShow, so two calls made before either ad shows both pass this check.
        if (rewardShowing) return
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(CODE_REWARD)
            .setMediationAdSlot(MediationAdSlot.Builder().build()) //可选
            .setAdLoadType(TTAdLoadType.LOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
            .build()
        adNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.log(logTag, "initDullScreen:Reward:onError$message")
                // A load failure clears the guard and reports false after 200 ms.
                rewardShowing = false
                GlobalScope.launch {
                    delay(200)
                    Tasks.run { callback(false) }
                }
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                Logger.log(logTag, "initDullScreen:Reward:onRewardVideoAdLoad1")
                // The flag is checked again because another reward ad may have appeared between
                // the request and this load. In that case, or when ad is null, the ad is discarded
                // and the callback is never called.
                if (rewardShowing) return
                ad ?: return@onRewardVideoAdLoad
                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdVideoBarClick() {
                    }

                    override fun onAdShow() {
                        rewardShowing = true
                    }

                    override fun onAdClose() {
                        // The order is destroy, clear the guard, then after 200 ms report
                        // rewardArrived. The reset sits in the same Tasks.run block after the
                        // callback, so the callback sees the value from this ad.
                        ad.mediationManager?.destroy()
                        rewardShowing = false
                        GlobalScope.launch {
                            delay(200)
                            Tasks.run {
                                callback(rewardArrived)
                                rewardArrived = false
                            }
                        }
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onVideoError() {
                    }

                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?) {
                        Logger.log(logTag, "RewardVideoAd:onRewardVerify: $rewardVerify, $rewardAmount, $rewardName, $code, $msg")
                        // Both reward callbacks write the same flag, and the last one wins. For
                        // example, verify true followed by arrived false gives callback(false).
                        rewardArrived = rewardVerify
                    }

                    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                        Logger.log(logTag, "RewardVideoAd:onRewardArrived: $isRewardValid, $rewardType, $extraInfo")
                        rewardArrived = isRewardValid
                    }

                    override fun onSkippedVideo() {
                    }
                })
                ad.showRewardVideoAd(activity)
            }

            override fun onRewardVideoCached() {
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
            }
        })
    }

    /**
     * Loads a splash ad with a 20000 ms timeout. If the load or render fails, a full screen ad is
     * loaded instead, and the callback runs after it finishes or fails, whatever its Boolean result.
     */
    private fun loadSplashAd(activity: Activity, group: ConstraintLayout?, callback: () -> Unit) {
        val requestInfo = SplashRequestInfo()
        val adSlot = AdSlot.Builder()
            .setCodeId(CODE_SPLASH)
            .setImageAcceptedSize(Screen.width(activity), Screen.height(activity))
            .setMediationAdSlot(MediationAdSlot.Builder().setMediationSplashRequestInfo(requestInfo).build())
            .setAdLoadType(TTAdLoadType.LOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
            .build()
        // Load success only logs. Showing waits for render success, and both a load failure and a
        // render failure fall back to loadFullScreenAd.
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashLoadFail(error: CSJAdError?) {
                Logger.log("loadSplashAd:onSplashLoadFail:${error?.msg}\uff0c,code:${error?.code}")
                loadFullScreenAd(activity) { callback() }
            }

            override fun onSplashRenderFail(splashAd: CSJSplashAd?, error: CSJAdError?) {
                Logger.log("loadSplashAd:onSplashRenderFail:${error?.msg},code:${error?.code}")
                loadFullScreenAd(activity) { callback() }
            }

            override fun onSplashLoadSuccess(splashAd: CSJSplashAd?) {
                Logger.log("loadSplashAd:onSplashLoadSuccess:${splashAd}")
            }

            override fun onSplashRenderSuccess(splashAd: CSJSplashAd?) {
                Logger.log("loadSplashAd:onSplashRenderSuccess:${splashAd}")
                // A null ad after render success returns without calling callback, so the exit
                // function does not run on this path.
                splashAd ?: return
                // With no container, or with the activity finishing, the caller continues at once
                // and the splash is never shown.
                if (group == null || activity.isFinishing) {
                    callback()
                    return
                }
                // The group is cleared first, so the splash view ends up as its only child.
                group.removeAllViews()
                splashAd.showSplashView(group)
                splashAd.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(ad: CSJSplashAd?) {
                        // Through cleanupFullScreen, a full screen ad still marked as showing is
                        // destroyed and a fresh preload is started when the splash appears.
                        cleanupFullScreen(activity)
                    }

                    override fun onSplashAdClick(ad: CSJSplashAd?) {
                    }

                    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                        // The callback runs for every closeType.
                        callback()
                    }

                })
            }

        }, 20000)
    }

    /**
     * The ad reaches fullScreenAd only once its video is cached. Until then, showFullScreenAd
     * takes the load path. Each call sends a new request, and each cached result replaces the
     * field.
     */
    fun preloadFullScreenAd(activity: Activity) {
        loadCachedFullScreenAd(activity, true, null)
    }

    /**
     * With isCache true, the cached ad is stored and the callback is null. With isCache false, the
     * ad is shown as soon as it is cached, and the callback runs 200 ms after close or after a
     * load error.
     */
    private fun loadCachedFullScreenAd(activity: Activity, isCache: Boolean, callback: (() -> Unit)?) {
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(CODE_CACHED_FULL_SCREEN)
            .setSupportDeepLink(true)
            .setAdLoadType(TTAdLoadType.PRELOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
            .build()
        adNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, msg: String?) {
                Logger.log(logTag, "initDullScreen:onError: $code, $msg")
                GlobalScope.launch {
                    delay(200)
                    Tasks.run { callback?.invoke() }
                }
            }

            // Nothing is done here. The ad is used only in the cached callback below, once its
            // video is ready.
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
            }

            override fun onFullScreenVideoCached() {
                Logger.log(logTag, "initDullScreen:onFullScreenVideoCached")
            }

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                Logger.log(logTag, "initDullScreen:onFullScreenVideoCached: $ad")
                ad ?: return
                if (isCache) {
                    // The ad is stored without a listener, and showFullScreenAd attaches one
                    // before showing it.
                    fullScreenAd = ad
                } else {
                    ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                            Logger.log(logTag, "initDullScreen:onAdShow")
                            fullScreenShowing = true
                        }

                        override fun onAdVideoBarClick() {
                            Logger.log(logTag, "initDullScreen:onAdVideoBarClick")
                        }

                        override fun onAdClose() {
                            // fullScreenAd is left alone here, because this ad was never stored in
                            // it.
                            ad.mediationManager?.destroy()
                            Logger.log(logTag, "initDullScreen:onAdClose")
                            fullScreenShowing = false
                            GlobalScope.launch {
                                delay(200)
                                Tasks.run { callback?.invoke() }
                            }
                        }

                        override fun onVideoComplete() {
                            Logger.log(logTag, "initDullScreen:onVideoComplete")
                        }

                        override fun onSkippedVideo() {
                            Logger.log(logTag, "initDullScreen:onSkippedVideo")
                        }
                    })
                    ad.showFullScreenVideoAd(activity)
                }
            }

        })
    }

    /**
     * The Boolean passed to the callback is false after a load error and true after close, each
     * with a 10 ms delay. fullScreenShowing is never set here, so cleanupFullScreen has no effect
     * on this ad.
     */
    private fun loadFullScreenAd(activity: Activity, callback: ((Boolean) -> Unit)?) {
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(CODE_FULL_SCREEN)
            .setSupportDeepLink(true)
            .setAdLoadType(TTAdLoadType.LOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
            .build()
        adNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, msg: String?) {
                Logger.log(logTag, "initFullScreen:onError: $code, $msg")
                GlobalScope.launch {
                    delay(10)
                    Tasks.run { callback?.invoke(false) }
                }
            }

            // Nothing is done here. The ad is shown only after its video is cached.
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {

            }

            override fun onFullScreenVideoCached() {
                Logger.log(logTag, "initFullScreen:onFullScreenVideoCached")
            }

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                Logger.log(logTag, "initFullScreen:onFullScreenVideoCached: $ad")
                ad ?: return
                ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() {
                        Logger.log(logTag, "initFullScreen:onAdShow")
                    }

                    override fun onAdVideoBarClick() {
                        Logger.log(logTag, "initFullScreen:onAdVideoBarClick")
                    }

                    override fun onAdClose() {
                        ad.mediationManager?.destroy()
                        Logger.log(logTag, "initFullScreen:onAdClose")
                        GlobalScope.launch {
                            delay(10)
                            Tasks.run { callback?.invoke(true) }
                        }
                    }

                    override fun onVideoComplete() {
                        Logger.log(logTag, "initFullScreen:onVideoComplete")
                    }

                    override fun onSkippedVideo() {
                        Logger.log(logTag, "initFullScreen:onSkippedVideo")
                    }
                })
                ad.showFullScreenVideoAd(activity)
            }

        })
    }

    /**
     * One feed ad is requested, sized to the screen width and the given height. A load error hides
     * the group. A load that succeeds adds views without clearing the group or changing its
     * visibility, so repeated calls stack views. A null or empty list leaves the group untouched.
     */
    fun loadFeedAd(activity: Activity, group: ViewGroup, height: Int) {
        val adSlot = AdSlot.Builder()
            .setCodeId(CODE_NATIVE)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setImageAcceptedSize(Screen.width(activity), height)
            .setAdLoadType(TTAdLoadType.LOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
            .build()
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        adNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, msg: String?) {
                Logger.log("initExpressAd:onError: $code, $msg")
                group.visibility = View.GONE
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                Logger.log("initExpressAd:onNativeExpressAdLoad: ${ads?.size}")
                ads ?: return
                if (ads.isEmpty()) return
                ads.forEach { ad ->
                    ad.render()
                    val view = ad.adView
                    Screen.fit(view)
                    group.addView(view)
                }
            }
        })
    }

    /**
     * Same as loadFeedAd but with an explicit width and height. The group is cleared before each
     * add, so only the last rendered ad stays in it.
     */
    fun loadFeedAdSized(activity: Activity, group: ViewGroup, width: Int, height: Int) {
        val adSlot = AdSlot.Builder()
            .setCodeId(CODE_NATIVE)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setImageAcceptedSize(width, height)
            .setAdLoadType(TTAdLoadType.LOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
            .build()
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        adNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, msg: String?) {
                Logger.log("initExpressAd:onError: $code, $msg")
                // On error the group is hidden, and any views from earlier loads stay in it.
                group.visibility = View.GONE
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                Logger.log("initExpressAd:onNativeExpressAdLoad: ${ads?.size}")
                ads ?: return
                if (ads.isEmpty()) return
                ads.forEach { ad ->
                    ad.render()
                    val view = ad.adView
                    Screen.fit(view)
                    group.removeAllViews()
                    group.addView(view)
                }
            }
        })
    }
}
