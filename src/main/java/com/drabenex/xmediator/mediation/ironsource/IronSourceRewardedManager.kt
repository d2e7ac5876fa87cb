/*
 * Routes the SDK's demand-only rewarded video callbacks to per-instance adapters through one
 * concurrent map keyed by instance id. An adapter registers before its load, so the callbacks for
 * that id can find it, and unregisters with the same listener when it is done. A callback for an
 * id that has no registered adapter is dropped. Each override only looks up the adapter and
 * forwards the call; no other state is kept.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's single demand-only rewarded video listener: hands each callback to the adapter
 * registered for its instance id (one adapter per instance id at a time).
 */
internal object IronSourceRewardedManager : ISDemandOnlyRewardedVideoListener {
    private val adapters = ConcurrentHashMap<String, RewardedAdapterListener>()

    /**
     * False when another adapter already holds the instance id.
     */
    fun registerAdapter(instanceId: String, listener: RewardedAdapterListener): Boolean =
        adapters.putIfAbsent(instanceId, listener) == null

    /**
     * Removes the entry only while the id still maps to this exact listener. A late unregister
     * therefore cannot drop an adapter that registered the same id afterwards.
     */
    fun unregisterAdapter(instanceId: String, listener: RewardedAdapterListener) {
        adapters.remove(instanceId, listener)
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        // The adapter is looked up when the callback arrives, so a callback that comes after
        // unregisterAdapter reaches no one.
        adapters[instanceId]?.onRewardedVideoAdLoadSuccess(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        adapters[instanceId]?.onRewardedVideoAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        adapters[instanceId]?.onRewardedVideoAdOpened(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        adapters[instanceId]?.onRewardedVideoAdClosed(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        adapters[instanceId]?.onRewardedVideoAdShowFailed(instanceId, error)
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        adapters[instanceId]?.onRewardedVideoAdClicked(instanceId)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        adapters[instanceId]?.onRewardedVideoAdRewarded(instanceId)
    }
}
