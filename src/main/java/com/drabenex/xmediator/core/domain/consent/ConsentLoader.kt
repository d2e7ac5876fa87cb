package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.domain.tracking.DeviceInfo

interface ConsentLoader {

    /**
     * Returns the device info as the user's consent allows it to be sent, suspending while the
     * consent loads.
     */
    suspend fun load(deviceInfo: DeviceInfo): DeviceInfo
}
