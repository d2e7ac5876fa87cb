package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * A network class for the tests (stands in while the real network classes are not joined): the
 * waterfall finds it by its class name. Its ads fill at once; a show plays impression, reward
 * (rewarded), click and dismissal, unless the instance's params say "show": "fail" (the network's
 * show error), "ready": "false" (the ad expires before the show) or "reward": "late" (the reward
 * comes after the dismissal).
 */
class TestNetwork : MediationNetwork {

    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) =
        Either.Success<AdapterLoadError, Boolean>(true)

    override suspend fun initialize(params: Map<String, Any>, applicationContext: Context, activity: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, Unit>(Unit)

    override suspend fun createInterstitialAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, InterstitialAdapter>(Interstitial(params))

    override suspend fun createRewardedAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, RewardedAdapter>(Rewarded(params))

    override suspend fun createAppOpenAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, AppOpenAdapter>(AppOpen(params))

    private class Interstitial(private val params: Map<String, Any>) : InterstitialAdapter() {
        override fun onLoad() = loaded(this)
        override fun onShowed(activity: Activity) = show(params, this) {}
        override fun isReady() = params["ready"] != "false"
        override fun onDestroy() = Unit
    }

    private class Rewarded(private val params: Map<String, Any>) : RewardedAdapter() {
        override fun onLoad() = loaded(this)
        override fun onShowed(activity: Activity) = show(params, this) { rewardListener?.onEarnReward() }
        override fun isReady() = params["ready"] != "false"
        override fun onDestroy() = Unit
    }

    private class AppOpen(private val params: Map<String, Any>) : AppOpenAdapter() {
        override fun onLoad() = loaded(this)
        override fun onShowed(activity: Activity) = show(params, this) {}
        override fun isReady() = params["ready"] != "false"
        override fun onDestroy() = Unit
    }

    private companion object {
        /**
         * Like a network SDK, the callbacks come later on the main thread.
         */
        fun loaded(adapter: InterstitialAdapter) = later { adapter.loadListener?.onLoaded() }

        fun show(params: Map<String, Any>, adapter: InterstitialAdapter, reward: () -> Unit) = later {
            val listener = adapter.showListener ?: return@later
            if (params["show"] == "fail") {
                listener.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = 3, errorName = "test_show_error"))
                return@later
            }
            val late = params["reward"] == "late"
            listener.onShowed()
            listener.onNetworkImpression()
            if (!late) reward()
            listener.onClicked()
            listener.onDismissed()
            if (late) reward()
        }

        fun later(callbacks: () -> Unit) {
            Handler(Looper.getMainLooper()).post(callbacks)
        }
    }
}
