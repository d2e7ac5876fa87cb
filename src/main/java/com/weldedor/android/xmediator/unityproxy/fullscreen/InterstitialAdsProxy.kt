/*
 * Exposes interstitial operations to Unity as static methods that forward to
 * XMediatorAds.interstitial. Load, show and addListener are queued on mainThreadExecutor and
 * return nothing. isReady instead calls the SDK directly on whatever thread invokes it, because it
 * must return a Boolean. Unity listeners are wrapped in InterstitialAdsBackgroundListener so that
 * callbacks travel back out through backgroundThreadExecutor.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executor

object InterstitialAdsProxy {

    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun addListener(listener: UnityFullScreenListener) {
        // Each call builds a new wrapper, so passing the same Unity listener twice registers two
        // separate wrappers.
        runAsyncOnMainThread {
            XMediatorAds.interstitial.addListener(InterstitialAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.load(placementId)
        }
    }

    @JvmStatic
    fun isReady(placementId: String): Boolean = XMediatorAds.interstitial.isReady(placementId)

    @JvmStatic
    fun isReady(): Boolean = XMediatorAds.interstitial.isReady()

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(placementId, activity)
        }
    }

    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(activity)
        }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(placementId, activity, adSpace)
        }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(activity, adSpace)
        }
    }

    private fun runAsyncOnMainThread(block: () -> Unit){
        mainThreadExecutor.execute { block() }
    }
}
