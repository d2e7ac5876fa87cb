/*
 * Holds APS bid responses by slot id until a LevelPlay load uses them. The three public setters
 * wrap a response under its ad unit and store it. setLevelPlayAPSNetworkDataFor then removes that
 * response and passes it to LevelPlay.setNetworkData, so each stored response is applied at most
 * once and must be set before the load that reads it.
 */
package com.drabenex.xmediator.mediation.levelplay.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.LevelPlay
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object LevelPlayMediationAPS {
    /**
     * Thread-safe map with one entry per slot id; a new response for the same slot replaces the
     * old one, whatever its ad unit.
     */
    private val responses: ConcurrentHashMap<String, JSONObject> = ConcurrentHashMap()

    @JvmStatic
    fun setBannerResponse(slotId: String, response: JSONObject) {
        setResponse(slotId, IronSource.AD_UNIT.BANNER to response)
    }

    @JvmStatic
    fun setInterstitialResponse(slotId: String, response: JSONObject) {
        setResponse(slotId, IronSource.AD_UNIT.INTERSTITIAL to response)
    }

    @JvmStatic
    fun setRewardedResponse(slotId: String, response: JSONObject) {
        setResponse(slotId, IronSource.AD_UNIT.REWARDED_VIDEO to response)
    }

    private fun setResponse(slotId: String, response: Pair<IronSource.AD_UNIT, JSONObject>) {
        XMediatorLogger.info(Category.levelPlay) { "APS ${if (responses[slotId] == null) "adding" else "replacing"} response for slotId $slotId" }
        // The stored object has a single key, the ad unit's toString value, mapped to the raw
        // response.
        responses[slotId] = JSONObject().also { it.put(response.first.toString(), response.second) }
    }

    private fun popResponseFor(slotId: String?): JSONObject? {
        if (slotId == null) return null
        // Removing rather than reading makes the response single-use; a null slot id leaves the
        // map untouched.
        return responses.remove(slotId)
    }

    internal fun setLevelPlayAPSNetworkDataFor(slotId: String?) {
        popResponseFor(slotId)?.let { response ->
            XMediatorLogger.info(Category.levelPlay) { "APS setting params for slotId $slotId" }
            // Reached only when a response was stored for the slot; otherwise no network data is
            // set.
            LevelPlay.setNetworkData("APS", response)
        }
    }
}
