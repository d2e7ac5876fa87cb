/*
 * Maps a possibly null NetworkInfo to one ConnectionType, then to its property map through
 * toConnectionTypeMap. A null or disconnected network is UNAVAILABLE before any type check. Wi-Fi,
 * mobile and ethernet map directly, and every other type becomes OTHER. The deprecated NetworkInfo
 * API is suppressed.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.drabenex.android.xmediator.device_properties.domain.ConnectionType
import com.drabenex.android.xmediator.device_properties.domain.toConnectionTypeMap

internal object NetworkInfoMapper {

    @Suppress("DEPRECATION")
    fun toMap(networkInfo: NetworkInfo?): Map<String, String> =
        when {
            networkInfo == null || !networkInfo.isConnected -> ConnectionType.UNAVAILABLE
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
            networkInfo.type == ConnectivityManager.TYPE_MOBILE -> ConnectionType.CELLULAR
            networkInfo.type == ConnectivityManager.TYPE_ETHERNET -> ConnectionType.ETHERNET
            else -> ConnectionType.OTHER
        }.toConnectionTypeMap()
}
