/*
 * Keeps Interstitial wrappers in a map keyed by random UUID strings, so Unity code refers to each
 * one by an opaque id. create builds a wrapper, queues its creation, stores it and returns the
 * key. Every other call looks the key up and does nothing, or reports not ready, when the id is
 * unknown or already destroyed.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object InterstitialProxy {

    private val interstitials = mutableMapOf<String, Interstitial>()
    private var createInterstitial: () -> Interstitial = { Interstitial() }

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityInterstitialListener
    ): String {
        val key = UUID.randomUUID().toString()
        val interstitial = createInterstitial()
        interstitial.create(
            activity,
            placementId,
            test,
            verbose,
            listener
        )
        interstitials[key] = interstitial
        return key
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean = interstitials[instanceId]?.isReady() ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        interstitials[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        interstitials[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        interstitials[instanceId]?.show(activity, adSpace)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // remove hands back the wrapper only once, so a second destroy with the same id finds
        // nothing and queues nothing.
        interstitials.remove(instanceId)?.destroy()
    }
}
