package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's single demand-only interstitial listener: hands each callback to the adapter
 * registered for its instance id (one adapter per instance id at a time).
 */
internal object IronSourceInterstitialManager : ISDemandOnlyInterstitialListener {
    /**
     * putIfAbsent and the two-argument remove are atomic, so a check and its change cannot
     * interleave with another adapter's.
     */
    private val adapters = ConcurrentHashMap<String, InterstitialAdapterListener>()

    /**
     * False when another adapter already holds the instance id.
     */
    fun registerAdapter(instanceId: String, listener: InterstitialAdapterListener): Boolean =
        adapters.putIfAbsent(instanceId, listener) == null

    /**
     * Removes the entry only while this listener still holds the id, so it never drops an adapter
     * that took the id later.
     */
    fun unregisterAdapter(instanceId: String, listener: InterstitialAdapterListener) {
        adapters.remove(instanceId, listener)
    }

    override fun onInterstitialAdReady(instanceId: String) {
        // Callbacks for an id with no adapter registered are dropped.
        adapters[instanceId]?.onInterstitialAdReady(instanceId)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        adapters[instanceId]?.onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        adapters[instanceId]?.onInterstitialAdOpened(instanceId)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        adapters[instanceId]?.onInterstitialAdClosed(instanceId)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        adapters[instanceId]?.onInterstitialAdShowFailed(instanceId, error)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        adapters[instanceId]?.onInterstitialAdClicked(instanceId)
    }
}
