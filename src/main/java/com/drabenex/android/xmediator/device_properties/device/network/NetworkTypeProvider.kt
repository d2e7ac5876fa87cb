/*
 * Passes attach, close and collectProperties straight through to a privately owned
 * ConnectivityInfoProvider. Callers therefore get that provider's callback-driven connection
 * properties and its lifecycle.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import com.drabenex.android.xmediator.device_properties.device.network.service.ConnectivityInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel

internal class NetworkTypeProvider : DeviceInfoProvider {
    /**
     * Each instance owns its own delegate, so its registered callback and last properties are not
     * shared.
     */
    private val delegate: DeviceInfoProvider = ConnectivityInfoProvider()

    override fun attach(application: Application) {
        delegate.attach(application)
    }

    override fun close() {
        delegate.close()
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> {
        return delegate.collectProperties(infoLevel)
    }
}
