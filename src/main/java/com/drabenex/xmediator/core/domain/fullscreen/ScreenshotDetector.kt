/*
 * Logs a line for each screen capture the platform reports while a fullscreen ad is shown, naming
 * the ad type, placement, lifecycle id and network. start registers one callback on the activity
 * and stop unregisters it, so the two calls go in pairs around a show.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import android.os.Build
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Reports the screenshots taken while a fullscreen ad is on screen. The platform tells about
 * screen captures from Android 14 on; earlier versions report nothing.
 */
internal class ScreenshotDetector(private val activity: Activity) {

    /**
     * The registered callback, kept so that stop can unregister the same instance; it is null when
     * none is registered.
     */
    private var callback: Activity.ScreenCaptureCallback? = null

    fun start(placementId: String, adType: AdType, loadResult: InternalLoadResult) {
        // Screen capture callbacks exist only from API 34 on, so older versions return without
        // registering anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        val onCapture = Activity.ScreenCaptureCallback {
            XMediatorLogger.info(Category("FULLSCREEN")) {
                "Screenshot taken while showing ${adType.longName} $placementId " +
                    "(lid:${loadResult.adLifecycle.lifecycleId}) ${loadResult.describeNetwork()}"
            }
        }
        // Using the activity's main executor means the log line is written on the main thread.
        activity.registerScreenCaptureCallback(activity.mainExecutor, onCapture)
        callback = onCapture
    }

    fun stop() {
        // This is the same version check as start; on older versions callback was never set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        callback?.let { activity.unregisterScreenCaptureCallback(it) }
        callback = null
    }
}
