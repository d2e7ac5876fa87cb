/*
 * Test helpers for the AppLovin adapter tests. AdapterEvents implements the load, show and reward
 * listener interfaces and appends a fixed word to events for each callback, in call order. It also
 * keeps the last load error, show error and impression info for closer assertions. newActivity
 * builds a fully set-up Robolectric activity to show ads in. idleMain runs the main looper's
 * pending tasks so callbacks posted there are delivered.
 */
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Records what an adapter reports through the contract, as the core's listeners would see it.
 */
class AdapterEvents : LoadableListener, AdapterShowListener, RewardListener {
    /**
     * Tests compare the whole list, so both the order of callbacks and their count matter.
     */
    val events = mutableListOf<String>()
    /**
     * Only the most recent error of each kind is kept. An earlier one is overwritten.
     */
    var loadError: AdapterLoadError? = null
    var showError: AdapterShowError? = null
    var impression: AdapterImpressionInfo? = null

    override fun onLoaded(info: AdapterLoadInfo) {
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

    /**
     * Both onNetworkImpression overloads record "impression", but only this one fills impression,
     * which eCPM assertions read.
     */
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

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/**
 * Runs only tasks already queued. Callers repeat it where a delivered callback posts further work.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

