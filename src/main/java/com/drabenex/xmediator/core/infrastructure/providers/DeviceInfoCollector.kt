/*
 * Builds a DeviceInfo snapshot of the device on each call to fetch. It gathers raw values from
 * seven property providers into one map, reads each needed key with a fallback default, and
 * derives a phone or tablet label from the screen size. It adds the XIFA from the tracking handler
 * and passes the assembled record through the consent loader. The consent loader's result is what
 * callers receive.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.android.xmediator.device_properties.PropertyRegistry
import com.drabenex.android.xmediator.device_properties.domain.DevicePropertyType
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey
import com.drabenex.android.xmediator.device_properties.getPropertyOrDefault
import com.drabenex.android.xmediator.device_properties.device.custom.CustomPropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwarePropertiesProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProperties
import com.drabenex.android.xmediator.device_properties.device.network.NetworkConnectivityProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkTypeProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareInfoProvider
import com.drabenex.android.xmediator.device_properties.device.software.WebViewInfoProvider
import com.drabenex.xmediator.core.domain.consent.ConsentLoader
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.TrackingFlushHandler
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds no state of its own; both collaborators are called again on every fetch.
 */
internal class DeviceInfoCollector(
    private val xifaProvider: TrackingFlushHandler,
    private val childDirectedClearProcessor: ConsentLoader,
) : SuspendSupplier<DeviceInfo> {

    @Suppress("LongMethod")
    override suspend fun fetch(): DeviceInfo {
        // Missing entries in this map are expected; every read below supplies its own default.
        val properties: Map<String, Any?> = PropertyRegistry.collectProperties(
            listOf(
                SoftwareInfoProvider::class,
                NetworkConnectivityProvider::class,
                HardwarePropertiesProvider::class,
                NetworkTypeProvider::class,
                MemoryProperties::class,
                CustomPropertiesProvider::class,
                WebViewInfoProvider::class
            ),
            InfoLevel.UNSET
        )

        val height = properties.getPropertyOrDefault(PropertyKey.HARDWARE_PIXELS_HEIGHT, 0).toInt()
        val width = properties.getPropertyOrDefault(PropertyKey.HARDWARE_PIXELS_WIDTH, 0).toInt()
        // Density is treated as pixels per inch, and the Double conversion keeps the division
        // fractional. Example: 1080x1920 at 420 gives 2.57 and 4.57 inches, a diagonal of about
        // 5.24, so "phone". 1600x2560 at 320 gives 5 and 8, about 9.43, so "tablet". With density
        // 0, sizes of 0 give NaN and "phone", while non-zero sizes give Infinity and "tablet".
        val density = properties.getPropertyOrDefault(PropertyKey.HARDWARE_DENSITY_DPI, 0).toInt()
        val country = properties.getPropertyOrDefault(PropertyKey.SOFTWARE_COUNTRY, "")
        val userAgent = properties.getPropertyOrDefault(PropertyKey.SOFTWARE_USER_AGENT, "")
        // Screen diagonal in inches decides between tablet and phone
        val deviceType = if (sqrt((height / density.toDouble()).pow(2) + (width / density.toDouble()).pow(2)) >= 7.0) {
            "tablet"
        } else {
            "phone"
        }
        val orientation = properties.getPropertyOrDefault(PropertyKey.HARDWARE_ORIENTATION, "portrait")
        val brand = properties.getPropertyOrDefault(PropertyKey.HARDWARE_BRAND, "")
        val model = properties.getPropertyOrDefault(PropertyKey.HARDWARE_MODEL, "")
        val osVersion = properties.getPropertyOrDefault(PropertyKey.SOFTWARE_OS_VERSION, "0")
        val osVersionRelease = properties.getPropertyOrDefault(PropertyKey.SOFTWARE_OS_VERSION_RELEASE, "0")
        val hwd = properties.getPropertyOrDefault(PropertyKey.HARDWARE_HWD, "")
        // Read without getPropertyOrDefault. An absent key yields an empty string. A key that is
        // present must hold a non-null String, or the cast below throws.
        val adsIfa = (if (properties.containsKey(DevicePropertyType.ADS_IFA.toKey())) {
            properties[DevicePropertyType.ADS_IFA.toKey()]
        } else {
            ""
        }) as String
        // Called once per fetch, after the device properties have been collected.
        val xifa = xifaProvider.flushTrackingState()
        val connectionType = properties.getPropertyOrDefault(PropertyKey.CONNECTION_TYPE, "")
        // A value of -1 marks memory data the providers did not report, keeping it distinct from a
        // real zero.
        val memoryTotal = properties.getPropertyOrDefault(PropertyKey.MEMORY_TOTAL, -1).toInt()
        val memoryFree = properties.getPropertyOrDefault(PropertyKey.MEMORY_FREE, -1).toInt()
        val memoryThreshold = properties.getPropertyOrDefault(PropertyKey.MEMORY_THRESHOLD, -1).toInt()
        val language = properties.getPropertyOrDefault(PropertyKey.SOFTWARE_LANGUAGE, "")
        val carrier = properties.getPropertyOrDefault(PropertyKey.CARRIER, "")
        // The explicit nullable type lets missing WebView data stay null instead of taking a
        // placeholder.
        val webViewPackageName = properties.getPropertyOrDefault<String?>(PropertyKey.WEB_VIEW_PACKAGE_NAME, null)
        val webViewPackageVersion = properties.getPropertyOrDefault<String?>(PropertyKey.WEB_VIEW_PACKAGE_VERSION, null)

        // The arguments are positional, so their order must match the DeviceInfo constructor. The
        // OS name is fixed to "android".
        return childDirectedClearProcessor.load(
            DeviceInfo(
                country,
                carrier,
                userAgent,
                deviceType,
                orientation,
                brand,
                model,
                "android",
                osVersion,
                osVersionRelease,
                hwd,
                height,
                width,
                density,
                adsIfa,
                xifa,
                connectionType,
                memoryTotal,
                memoryFree,
                memoryThreshold,
                language,
                webViewPackageName,
                webViewPackageVersion
            )
        )
    }

}
