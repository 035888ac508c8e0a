// Stand-in for the ad SDK's mediation config (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.mediation.init

class MediationConfig private constructor() {
    class Builder {
        fun build() = MediationConfig()
    }
}
