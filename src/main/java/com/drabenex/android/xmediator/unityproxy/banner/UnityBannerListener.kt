/*
 * Banner callbacks: everything UnityInterstitialListener declares, plus onNetworkImpression, which
 * receives the instances as an InstanceDto array and an extras map.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener

interface UnityBannerListener : UnityInterstitialListener {
    fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any>)
}
