package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * A network class for the tests of the rules the stand-in network SDKs cannot produce; the
 * waterfall finds it by its class name. Its ads fill at once, like a network SDK on the main
 * thread. An interstitial shows with impression, click and dismissal, unless the instance's params
 * say "show": "fail" (the network's show error) or "ready": "false" (the ad expired before the
 * show); a rewarded ad gives its reward after the dismissal.
 */
class TestNetwork : MediationNetwork {

    /**
     * The network needs no setup, so the mediation layer can go straight to creating adapters.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) =
        Either.Success<AdapterLoadError, Boolean>(true)

    override suspend fun initialize(params: Map<String, Any>, applicationContext: Context, activity: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, Unit>(Unit)

    override suspend fun createInterstitialAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, InterstitialAdapter>(Interstitial(params))

    override suspend fun createRewardedAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, RewardedAdapter>(Rewarded())

    private class Interstitial(private val params: Map<String, Any>) : InterstitialAdapter() {
        // The fill is posted, not delivered inside onLoad, so it arrives only while a test runs
        // the main looper.
        override fun onLoad() = later { loadListener?.onLoaded() }

        override fun onShowed(activity: Activity) = later {
            // A param that is not the String "fail" never matches, so any other value shows
            // normally.
            if (params["show"] == "fail") {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = 3, errorName = "test_show_error"))
            } else {
                // All four callbacks run in this order in one posted block, so dismissal follows
                // the impression and click.
                showListener?.run { onShowed(); onNetworkImpression(); onClicked(); onDismissed() }
            }
        }

        // A missing "ready" param means ready; only the String "false" makes the ad expired.
        override fun isReady() = params["ready"] != "false"

        override fun onDestroy() = Unit
    }

    private class Rewarded : RewardedAdapter() {
        override fun onLoad() = later { loadListener?.onLoaded() }

        override fun onShowed(activity: Activity) = later {
            showListener?.run { onShowed(); onNetworkImpression(); onClicked(); onDismissed() }
            // The reward comes after onDismissed, in the same posted block.
            rewardListener?.onEarnReward()
        }

        override fun isReady() = true

        override fun onDestroy() = Unit
    }

    private companion object {
        /**
         * Main-looper posting reproduces the threading of a real SDK's callbacks and keeps them
         * off the caller's stack.
         */
        fun later(callbacks: () -> Unit) {
            Handler(Looper.getMainLooper()).post(callbacks)
        }
    }
}
