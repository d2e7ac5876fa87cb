/*
 * Reports device build identifiers and display metrics in three tiers chosen by InfoLevel.
 * Manufacturer, model and brand are always included. Display size, density and orientation are
 * added at MEDIUM or above, and further Build fields are added at HIGH. Display data comes from
 * the Resources captured in attach and cleared in close, so the metrics fall back to zero when the
 * provider is not attached.
 */
package com.drabenex.android.xmediator.device_properties.device.hardware

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey

class HardwarePropertiesProvider(infoLevel: InfoLevel = InfoLevel.HIGH) : DeviceInfoProvider {

    /**
     * Null before attach and after close, so every read goes through safe calls.
     */
    private var resources: Resources? = null

    private val defaultInfoLevel = infoLevel

    override fun attach(application: Application) {
        resources = application.resources
    }

    override fun close() {
        resources = null
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> {
        // UNSET falls back to the constructor default, which is HIGH unless overridden, so an
        // unset request yields all three tiers.
        val infoLevelApplied = if (infoLevel == InfoLevel.UNSET) defaultInfoLevel else infoLevel
        // The medium and high helpers return empty maps below their tier, so a LOW request yields
        // only the three always-present Build fields.
        return getLowPropertiesMap() +
                getMediumPropertiesMap(infoLevelApplied) +
                getHighPropertiesMap(infoLevelApplied)
    }

    private fun getLowPropertiesMap() =
        mapOf(
            PropertyKey.HARDWARE_MANUFACTURER.toKey() to Build.MANUFACTURER,
            PropertyKey.HARDWARE_MODEL.toKey() to Build.MODEL,
            PropertyKey.HARDWARE_BRAND.toKey() to Build.BRAND
        )

    // Without resources the orientation is reported as portrait
    private fun getMediumPropertiesMap(infoLevelApplied: InfoLevel): Map<String, Any> {
        // Metrics are read before the level check, so they are fetched even when the tier is
        // dropped, and missing resources give 0.
        val widthPixels = resources?.displayMetrics?.widthPixels ?: 0
        val heightPixels = resources?.displayMetrics?.heightPixels ?: 0
        val densityDpi = resources?.displayMetrics?.densityDpi ?: 0
        // The >= operator compares enum declaration order, so this tier is included for MEDIUM and
        // for any level declared after it.
        return if (infoLevelApplied >= InfoLevel.MEDIUM) {
            mapOf(
                PropertyKey.HARDWARE_DENSITY_DPI.toKey() to densityDpi,
                PropertyKey.HARDWARE_PIXELS_WIDTH.toKey() to
                        if ((resources?.configuration?.orientation
                                ?: Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT)
                            widthPixels else heightPixels,
                PropertyKey.HARDWARE_PIXELS_HEIGHT.toKey() to
                        if ((resources?.configuration?.orientation
                                ?: Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT)
                            heightPixels else widthPixels,
                PropertyKey.HARDWARE_ORIENTATION.toKey() to
                        if ((resources?.configuration?.orientation
                                ?: Configuration.ORIENTATION_PORTRAIT) == Configuration.ORIENTATION_PORTRAIT)
                            "portrait" else "landscape"
            )
        } else emptyMap()
    }

    private fun getHighPropertiesMap(infoLevelApplied: InfoLevel): Map<String, Any> {
        return if (infoLevelApplied >= InfoLevel.HIGH) {
            mapOf(
                PropertyKey.HARDWARE_DEVICE.toKey() to Build.DEVICE,
                PropertyKey.HARDWARE_BOARD.toKey() to Build.BOARD,
                PropertyKey.HARDWARE_TYPE.toKey() to Build.TYPE,
                PropertyKey.HARDWARE_TAGS.toKey() to Build.TAGS,
                PropertyKey.HARDWARE_HOST.toKey() to Build.HOST,
                PropertyKey.HARDWARE_PRODUCT.toKey() to Build.PRODUCT,
                PropertyKey.HARDWARE_DISPLAY.toKey() to Build.DISPLAY,
                PropertyKey.HARDWARE_HWD.toKey() to Build.HARDWARE,
            )
        } else emptyMap()
    }
}
