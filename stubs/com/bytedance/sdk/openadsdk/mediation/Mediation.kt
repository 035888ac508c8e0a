// Stand-in for the ad SDK's mediation classes (an ad service, not rebuilt): only the
// members that AdManager calls.
package com.bytedance.sdk.openadsdk.mediation.ad

open class MediationSplashRequestInfo(
    val adnName: String, val codeId: String, val appId: String, val appKey: String?
)

class MediationAdSlot private constructor() {
    class Builder {
        fun setMediationSplashRequestInfo(info: MediationSplashRequestInfo) = this
        fun build() = MediationAdSlot()
    }
}

class MediationManager {
    fun destroy() {}
}
