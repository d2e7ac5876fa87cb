/*
 * Exposes rewarded ad operations to Unity as static methods that forward to XMediatorAds.rewarded.
 * addListener, load and the show variants are queued on mainThreadExecutor and return nothing,
 * while isReady is answered directly on the caller's thread. Registered Unity listeners are
 * wrapped in RewardedAdsBackgroundListener, so SDK callbacks, including earned rewards, go back
 * out through backgroundThreadExecutor.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executor

object RewardedAdsProxy {

    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun addListener(listener: UnityRewardedAdsListener) {
        runAsyncOnMainThread {
            // backgroundThreadExecutor is read when this block runs, and every addListener call
            // adds another wrapper.
            XMediatorAds.rewarded.addListener(RewardedAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.load(placementId)
        }
    }

    @JvmStatic
    fun isReady(placementId: String): Boolean = XMediatorAds.rewarded.isReady(placementId)

    @JvmStatic
    fun isReady(): Boolean = XMediatorAds.rewarded.isReady()

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(placementId, activity)
        }
    }

    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(activity)
        }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(placementId, activity, adSpace)
        }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(activity, adSpace)
        }
    }

    /**
     * Every SDK call except isReady goes through here, so their outcomes reach Unity only through
     * listener callbacks.
     */
    private fun runAsyncOnMainThread(block: () -> Unit){
        mainThreadExecutor.execute { block() }
    }
}
