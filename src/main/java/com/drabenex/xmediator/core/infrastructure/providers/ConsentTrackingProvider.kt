package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.consent.ConsentLoader
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo

/**
 * Adjusts device tracking info to the resolved consent state before it is used.
 */
internal class ConsentTrackingProvider(private val consentRepository: ConsentSnapshotProvider) :
    ConsentLoader {
    override suspend fun load(trackingInfo: DeviceInfo): DeviceInfo {
        val snapshot = consentRepository.resolveConsent()
        // Child-directed users get the advertising identifier cleared.
        return if (snapshot.consentInformation.isChildDirected == true) {
            // Only ifa is cleared, and xifa is kept.
            trackingInfo.copy(ifa = "")
        } else {
            trackingInfo
        }
    }
}
