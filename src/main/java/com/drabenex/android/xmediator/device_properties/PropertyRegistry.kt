/*
 * Central singleton that holds the active device-info providers and merges their output into one
 * ordered map. Callers assign providers, attach them through the initializer, and then request
 * properties filtered by provider class and detail level. close releases each provider in the
 * list. defaultProviders and customProvider are built when the object is first accessed, but they
 * are not in providers unless a caller puts them there.
 */
package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.device.custom.CustomPropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwarePropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecyclePropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProperties
import com.drabenex.android.xmediator.device_properties.device.network.NetworkConnectivityProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkTypeProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareInfoProvider
import com.drabenex.android.xmediator.device_properties.device.software.WebViewInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel

import kotlin.reflect.KClass

object PropertyRegistry : AutoCloseable {

    /**
     * Values added through addCustomProperty are stored here, and collection only reaches them if
     * this instance is in providers.
     */
    val customProvider = CustomPropertiesProvider()

    internal val defaultProviders: List<DeviceInfoProvider> =
        listOf(
            NetworkTypeProvider(),
            MemoryProperties(),
            HardwarePropertiesProvider(),
            SoftwareInfoProvider(),
            NetworkConnectivityProvider(),
            LifecyclePropertiesProvider(),
            WebViewInfoProvider()
        )

    /**
     * Starts empty, so collectProperties returns an empty map until something assigns a list.
     */
    var providers = emptyList<DeviceInfoProvider>()

    override fun close() {
        providers.forEach { it.close() }
    }

    fun collectProperties(
        providers: List<KClass<*>>,
        infoLevel: InfoLevel,
    ): LinkedHashMap<String, Any> {
        // Iterates this.providers, not the parameter of the same name, which is only the class
        // whitelist.
        return this.providers
            .filter { isProviderIncluded(providers, it) }
            .map { provider ->
                provider.collectProperties(infoLevel)
            }
            .fold(LinkedHashMap<String, Any>()) { acc, next ->
                acc.putAll(next)
                acc
            }
    }

    /**
     * Matches the exact runtime class, so an instance of a subclass of a listed type is excluded.
     */
    private fun isProviderIncluded(
        providerTypes: List<KClass<*>>,
        it: DeviceInfoProvider
    ) = providerTypes.contains(it::class)

    fun addCustomProperty(property: Pair<String, Any>) {
        customProvider.apply {
            // The pair goes into the base map, which is returned at every requested level.
            addProperty(property, InfoLevel.LOW)
        }
    }
}
