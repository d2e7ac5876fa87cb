/*
 * Reports the mobile network operator name under the CARRIER key, gated by
 * XMediatorToggles.carrierInfoEnabled. attach looks up the TelephonyManager only while the toggle
 * is on. collectProperties checks the toggle again on every call.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey
import com.drabenex.xmediator.core.utils.XMediatorToggles

class NetworkConnectivityProvider : DeviceInfoProvider {
    private var telephonyManager: TelephonyManager? = null

    override fun attach(application: Application) {
        if (XMediatorToggles.carrierInfoEnabled) {
            // The safe cast leaves the manager null rather than throwing if the service is not a
            // TelephonyManager.
            telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        }
    }

    override fun close() {
        telephonyManager = null
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> {

        // Turning the toggle off after attach hides the name again. A missing manager or operator
        // name is reported as an empty string.
        val carrierName = if (XMediatorToggles.carrierInfoEnabled) {
            telephonyManager?.networkOperatorName
        } else {
            null
        }

        return mapOf(
            toKey(PropertyKey.CARRIER) to (carrierName ?: "")
        )
    }
}
