// Stand-in for the ad SDK (an ad service, not rebuilt): only the members that AdManager calls.
// init answers true (after TTAdSdk.initFailures false answers) and start succeeds. By default
// there is no ad to serve, so every load answers its error callback; a test may add a kind to
// TTAdSdk.served to have such an ad served, or clear TTAdSdk.splashRenders to have a served splash
// fail to render, and TTAdSdk.shown lists the ads that were shown. A full screen video plays to
// its end before it closes.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationManager
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig

enum class TTAdLoadType { LOAD, PRELOAD }

enum class AdKind { SPLASH, REWARD, FULL_SCREEN, FEED }

class AdSlot private constructor() {
    class Builder {
        /**
         * Each setter ignores its value, and build gives an empty slot, whereas the SDK's builder
         * keeps these settings for the load request.
         */
        fun setCodeId(codeId: String) = this
        fun setMediationAdSlot(slot: MediationAdSlot) = this
        fun setAdLoadType(type: TTAdLoadType) = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun setSupportDeepLink(support: Boolean) = this
        fun setAdCount(count: Int) = this
        fun build() = AdSlot()
    }
}

open class TTCustomController {
    open fun isCanUsePhoneState() = true
    open fun isCanUseLocation() = true
    open fun isCanUseWriteExternal() = true
}

class TTAdConfig private constructor() {
    class Builder {
        fun appId(appId: String) = this
        fun setMediationConfig(config: MediationConfig) = this
        fun customController(controller: TTCustomController) = this
        fun useTextureView(use: Boolean) = this
        fun appName(name: String) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun debug(debug: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun useMediation(use: Boolean) = this
        fun build() = TTAdConfig()
    }
}

object TTAdSdk {
    /** The kinds of ad that loads are answered with; empty unless a test adds one. */
    val served = mutableSetOf<AdKind>()

    /** The kinds of the ads shown, in order. */
    val shown = mutableListOf<AdKind>()

    var splashRenders = true

    /** How many init calls answer false before init succeeds. */
    var initFailures = 0

    interface Callback {
        fun fail(code: Int, message: String?)
        fun success()
    }

    class TTAdManager {
        fun createAdNative(context: Context) = TTAdNative(context)
    }

    fun init(context: Context, config: TTAdConfig) = initFailures-- <= 0

    fun start(callback: Callback) = callback.success()

    fun getAdManager() = TTAdManager()
}

class CSJAdError(val code: Int, val msg: String?)

private val noAd = CSJAdError(20001, "no ad to serve")

class CSJSplashAd(private val context: Context) {
    interface SplashAdListener {
        fun onSplashAdShow(ad: CSJSplashAd?)
        fun onSplashAdClick(ad: CSJSplashAd?)
        fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int)
    }

    fun showSplashView(group: ViewGroup) {
        TTAdSdk.shown += AdKind.SPLASH
        group.addView(TextView(context).apply { text = "AD" })
    }

    /**
     * Here setting the listener at once reports show and then close (type 1); in the SDK it only
     * registers the listener, and these callbacks come as the splash is actually shown and closed.
     */
    fun setSplashAdListener(listener: SplashAdListener) {
        listener.onSplashAdShow(this)
        listener.onSplashAdClose(this, 1)
    }
}

class TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    val mediationManager: MediationManager? = MediationManager()
    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    /**
     * Fires show, complete and close at once without playing anything; the SDK plays the video and
     * reports each event as it happens.
     */
    fun showFullScreenVideoAd(activity: Activity) {
        TTAdSdk.shown += AdKind.FULL_SCREEN
        listener?.onAdShow()
        listener?.onVideoComplete()
        listener?.onAdClose()
    }
}

class TTRewardVideoAd {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?)
        fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?)
        fun onSkippedVideo()
    }

    val mediationManager: MediationManager? = MediationManager()
    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) {
        TTAdSdk.shown += AdKind.REWARD
        listener?.onAdShow()
        listener?.onRewardVerify(true, 1, "reward", 0, null)
        listener?.onRewardArrived(true, 0, null)
        listener?.onAdClose()
    }
}

class TTFeedAd(context: Context) {
    val adView: View = TextView(context).apply { text = "AD" }
    fun render() {
        TTAdSdk.shown += AdKind.FEED
    }
}

class TTAdNative(private val context: Context) {
    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)
        fun onRewardVideoCached()
        fun onRewardVideoCached(ad: TTRewardVideoAd?)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, msg: String?)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?)
    }

    interface CSJSplashAdListener {
        fun onSplashLoadFail(error: CSJAdError?)
        fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?)
        fun onSplashLoadSuccess(ad: CSJSplashAd?)
        fun onSplashRenderSuccess(ad: CSJSplashAd?)
    }

    interface FeedAdListener {
        fun onError(code: Int, msg: String?)
        fun onFeedAdLoad(ads: List<TTFeedAd>?)
    }

    /**
     * Answers synchronously, before the call returns, whereas the SDK fetches ads over the network
     * and calls back later.
     */
    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) {
        if (AdKind.REWARD !in TTAdSdk.served) return listener.onError(noAd.code, noAd.msg)
        val ad = TTRewardVideoAd()
        listener.onRewardVideoCached()
        listener.onRewardVideoCached(ad)
        listener.onRewardVideoAdLoad(ad)
    }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) {
        if (AdKind.FULL_SCREEN !in TTAdSdk.served) return listener.onError(noAd.code, noAd.msg)
        val ad = TTFullScreenVideoAd()
        listener.onFullScreenVideoAdLoad(ad)
        listener.onFullScreenVideoCached()
        listener.onFullScreenVideoCached(ad)
    }

    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeout: Int) {
        if (AdKind.SPLASH !in TTAdSdk.served) return listener.onSplashLoadFail(noAd)
        val ad = CSJSplashAd(context)
        listener.onSplashLoadSuccess(ad)
        if (!TTAdSdk.splashRenders) return listener.onSplashRenderFail(ad, CSJAdError(40000, "render failed"))
        listener.onSplashRenderSuccess(ad)
    }

    fun loadFeedAd(slot: AdSlot, listener: FeedAdListener) {
        if (AdKind.FEED !in TTAdSdk.served) return listener.onError(noAd.code, noAd.msg)
        listener.onFeedAdLoad(listOf(TTFeedAd(context)))
    }
}
