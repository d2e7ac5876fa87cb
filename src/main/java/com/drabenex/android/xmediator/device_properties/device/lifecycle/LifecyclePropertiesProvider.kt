/*
 * Reports whether the app process is in the foreground, plus a coarse lifecycle status, both taken
 * from the process-wide lifecycle owner on each call. Nothing is held between calls, so attach and
 * close do no work, and the requested level is ignored. Enum values are emitted as lower-case
 * names.
 */
package com.drabenex.android.xmediator.device_properties.device.lifecycle

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.drabenex.android.xmediator.device_properties.domain.AppVisibility
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.LifecycleStatus
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey

import java.util.Locale

class LifecyclePropertiesProvider : DeviceInfoProvider {

    override fun attach(application: Application) {
        // No needed
    }

    override fun close() {
        // No needed
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> {
        // The state belongs to the whole app process, not to a single activity.
        val ownerState = ProcessLifecycleOwner.get().lifecycle.currentState
        return mapOf(
            PropertyKey.LIFECYCLE_APP_VISIBILITY.toKey() to formatEnum(appVisibility(ownerState)),
            PropertyKey.LIFECYCLE_STATUS.toKey() to formatEnum(lifecycleStatus(ownerState))
        )
    }

    /**
     * Locale.US keeps the lower-casing independent of the device locale, so FOREGROUND always
     * becomes foreground.
     */
    private fun formatEnum(value: Enum<*>): String = value.name.lowercase(Locale.US)

    private fun appVisibility(ownerState: Lifecycle.State): AppVisibility =
        if (ownerState.isAtLeast(Lifecycle.State.RESUMED)) {
            // Only RESUMED or higher counts as foreground, so a started but not resumed process is
            // reported as background.
            AppVisibility.FOREGROUND
        } else {
            AppVisibility.BACKGROUND
        }

    /**
     * Checks run from the highest state to the lowest and the first match wins. STARTED but not
     * RESUMED maps to PAUSED, and INITIALIZED or DESTROYED falls through to UNKNOWN.
     */
    private fun lifecycleStatus(ownerStatus: Lifecycle.State): LifecycleStatus =
        when {
            ownerStatus.isAtLeast(Lifecycle.State.RESUMED) -> LifecycleStatus.RESUMED
            ownerStatus.isAtLeast(Lifecycle.State.STARTED) -> LifecycleStatus.PAUSED
            ownerStatus.isAtLeast(Lifecycle.State.CREATED) -> LifecycleStatus.CREATED
            else -> LifecycleStatus.UNKNOWN
        }
}
