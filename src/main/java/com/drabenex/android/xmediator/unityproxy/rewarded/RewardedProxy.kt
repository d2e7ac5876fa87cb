/*
 * Keeps a registry of Rewarded instances under random string ids and exposes them through static
 * entry points for callers that cannot hold the objects. create registers an instance and returns
 * its id. Other calls look the id up and do nothing for unknown ids, and destroy removes the
 * entry.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID
import kotlin.jvm.JvmStatic

@Suppress("UNUSED")
object RewardedProxy {

    /**
     * Entries stay here until destroy removes them.
     */
    private val rewardeds = mutableMapOf<String, Rewarded>()
    /**
     * Builds each new instance, by default with the default executors.
     */
    private var createRewarded: () -> Rewarded = { Rewarded() }

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityRewardedListener
    ): String {
        // The random UUID string is the only handle the caller gets back.
        val id = UUID.randomUUID().toString()
        rewardeds[id] = createRewarded().apply {
            create(
                activity,
                placementId,
                test,
                verbose,
                listener
            )
        }
        return id
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean {
        // An unknown or destroyed id reports false.
        return rewardeds[instanceId]?.isReady() ?: false
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        rewardeds[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        rewardeds[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        rewardeds[instanceId]?.show(activity, adSpace)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing the entry first means later calls with this id find nothing.
        rewardeds.remove(instanceId)?.destroy()
    }
}
