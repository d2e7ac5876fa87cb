/*
 * Prepares device property collection when its toggle is on: registers the default providers plus
 * the custom one, runs the initializer on the default dispatcher and waits for it, then starts the
 * advertising-ID fetch.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import com.drabenex.android.xmediator.device_properties.PropertiesInitializer
import com.drabenex.android.xmediator.device_properties.PropertyRegistry
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DevicePropertiesSetup(
    private val activity: Activity,
    private val service: XMediatorInitializer,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!XMediatorToggles.devicePropertiesEnabled) return
        val application = activity.applicationContext as Application
        PropertyRegistry.providers =
            PropertyRegistry.defaultProviders + PropertyRegistry.customProvider
        withContext(Dispatchers.Default) {
            PropertiesInitializer(application).initialize()
        }
        // Launched in the caller's scope and not joined, so invoke can return before the
        // advertising ID arrives.
        scope.launch {
            service.fetchAdvertisingId(activity)
        }
    }
}
