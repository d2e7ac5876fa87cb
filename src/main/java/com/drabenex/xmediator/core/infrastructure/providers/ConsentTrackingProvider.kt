package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.consent.ConsentLoader
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo

/**
 * Adjusts device tracking info to the resolved consent state before it is used.
 */
internal class ConsentTrackingProvider(private val consentRepository: ConsentSnapshotProvider) :
    ConsentLoader {
    override suspend fun fetchTrackingInfo(trackingInfo: DeviceInfo): DeviceInfo {
        val snapshot = consentRepository.resolveConsent()
        // Child-directed users get the advertising identifier cleared.
        return if (snapshot.consentInformation.isChildDirected == true) {
            // A field added to DeviceInfo must also be copied here, or it is lost for
            // child-directed users. Only ifa is cleared, and xifa is kept.
            DeviceInfo(
                country = trackingInfo.country,
                carrier = trackingInfo.carrier,
                ua = trackingInfo.ua,
                deviceType = trackingInfo.deviceType,
                orientation = trackingInfo.orientation,
                make = trackingInfo.make,
                model = trackingInfo.model,
                os = trackingInfo.os,
                osv = trackingInfo.osv,
                osvr = trackingInfo.osvr,
                hwv = trackingInfo.hwv,
                screenWidth = trackingInfo.screenWidth,
                screenHeight = trackingInfo.screenHeight,
                screenDensity = trackingInfo.screenDensity,
                ifa = "",
                xifa = trackingInfo.xifa,
                connectionType = trackingInfo.connectionType,
                batteryLevel = trackingInfo.batteryLevel,
                batteryTemperature = trackingInfo.batteryTemperature,
                batteryCapacity = trackingInfo.batteryCapacity,
                language = trackingInfo.language,
                timezone = trackingInfo.timezone,
                locale = trackingInfo.locale,
            )
        } else {
            trackingInfo
        }
    }
}
