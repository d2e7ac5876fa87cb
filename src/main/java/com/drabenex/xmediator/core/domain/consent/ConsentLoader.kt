package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.domain.tracking.DeviceInfo

interface ConsentLoader {

    /**
     * Builds the consent configuration for the given device, suspending while it loads.
     */
    suspend fun load(deviceInfo: DeviceInfo): ConsentConfiguration
}
