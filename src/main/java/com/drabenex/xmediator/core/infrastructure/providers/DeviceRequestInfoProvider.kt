/*
 * Builds a snapshot of app state for a request. It combines the ready partners from the stats
 * repository with memory, lifecycle, custom and WebView properties gathered through
 * PropertyRegistry. get repeats all of this on every call, and nothing is cached in this class.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.android.xmediator.device_properties.PropertyRegistry
import com.drabenex.android.xmediator.device_properties.device.custom.CustomPropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecyclePropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProperties
import com.drabenex.android.xmediator.device_properties.device.software.WebViewInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.getPropertyOrDefault
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.RequestProvider

internal class DeviceRequestInfoProvider(private val statsRepository: StatsRepository) :
    RequestProvider {

    override fun get(): AppStatus {
        val readyPartners = statsRepository.readyPartners()
        // Only these four provider classes are queried, so any key they do not produce falls back
        // to the default given below.
        val allProperties = PropertyRegistry.collectProperties(
            listOf(
                MemoryProperties::class,
                LifecyclePropertiesProvider::class,
                CustomPropertiesProvider::class,
                WebViewInfoProvider::class
            ),
            InfoLevel.UNSET
        )
        // Visibility defaults to an empty string, while the memory fields default to null.
        // memoryAppThreshold is filled from the MEMORY_APP_MAX key. readyPartners is sent as null,
        // not as an empty collection, when no partner is ready.
        return AppStatus(
            visibility = allProperties.getPropertyOrDefault(
                PropertyKey.LIFECYCLE_APP_VISIBILITY,
                ""
            ),
            readyPartners = readyPartners.takeIf { it.isNotEmpty() },
            memoryAppUsage = allProperties.getPropertyOrDefault(
                PropertyKey.MEMORY_APP_USAGE,
                null
            ),
            memoryAppFree = allProperties.getPropertyOrDefault(
                PropertyKey.MEMORY_APP_FREE_PERCENTAGE,
                null
            ),
            memoryAppThreshold = allProperties.getPropertyOrDefault(
                PropertyKey.MEMORY_APP_MAX,
                null
            )
        )
    }
}
