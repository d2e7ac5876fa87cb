package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Records what an adapter reports through the contract, as the core's listeners would see it.
 */
class AdapterEvents : LoadableListener, AdapterShowListener, RewardListener {
    val events = mutableListOf<String>()
    var loadInfo: AdapterLoadInfo? = null
    var loadError: AdapterLoadError? = null
    var showError: AdapterShowError? = null
    var impression: AdapterImpressionInfo? = null

    override fun onLoaded(info: AdapterLoadInfo) {
        loadInfo = info
        events += "loaded"
    }

    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
        loadError = adapterLoadError
        events += "failedToLoad"
    }

    override fun onShowed() {
        events += "showed"
    }

    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        showError = adapterShowError
        events += "failedToShow"
    }

    override fun onClicked() {
        events += "clicked"
    }

    override fun onDismissed() {
        events += "dismissed"
    }

    override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) {
        impression = impressionInfo
        events += "impression"
    }

    override fun onNetworkImpression() {
        events += "impression"
    }

    override fun onEarnReward() {
        events += "reward"
    }
}

fun idleMain() = repeat(5) { shadowOf(Looper.getMainLooper()).idle() }

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/**
 * Runs a suspend call on the main looper, as the SDK's listeners call back there, and idles the
 * looper until it has finished.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> onMain(block: suspend () -> T): T {
    val deferred: Deferred<T> = CoroutineScope(Dispatchers.Main).async { block() }
    repeat(20) { if (!deferred.isCompleted) idleMain() }
    return deferred.getCompleted()
}
