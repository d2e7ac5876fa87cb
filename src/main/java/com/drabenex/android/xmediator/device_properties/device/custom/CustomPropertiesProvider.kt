/*
 * Holds key/value pairs added by callers and returns them as a provider. The base map is returned
 * at any level. The medium or high map is added only when the applied level equals that exact
 * level, and UNSET falls back to the constructor level. attach replaces the base map with an empty
 * one, discarding earlier additions, and close empties it.
 */
package com.drabenex.android.xmediator.device_properties.device.custom

import android.app.Application

import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel

class CustomPropertiesProvider(infoLevel: InfoLevel = InfoLevel.LOW) : DeviceInfoProvider {

    private val defaultInfoLevel = infoLevel

    private var properties = LinkedHashMap<String, Any>()

    private val mediumProperties = LinkedHashMap<String, Any>()
    private val highProperties = LinkedHashMap<String, Any>()

    override fun attach(application: Application) {
        properties = LinkedHashMap()
    }

    override fun close() {
        properties.clear()
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> {
        val infoLevelApplied = if (infoLevel == InfoLevel.UNSET) defaultInfoLevel else infoLevel
        return properties +
                (if (infoLevelApplied == InfoLevel.MEDIUM) mediumProperties else emptyMap()) +
                (if (infoLevelApplied == InfoLevel.HIGH) highProperties else emptyMap())
    }

    fun addProperty(
        property: Pair<String, Any>,
        infoLevel: InfoLevel
    ) {
        // A duplicate key overwrites the earlier value and keeps its original position.
        properties[property.first] = property.second
    }
}
