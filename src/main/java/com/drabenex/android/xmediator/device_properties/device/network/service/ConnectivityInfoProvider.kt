/*
 * Keeps the current connection properties up to date through a default-network callback. attach
 * registers it. A capability change stores the mapped active network info plus downstream and
 * upstream bandwidth in Kbps, and losing the network resets to UNAVAILABLE. collectProperties only
 * returns the last stored map, which is per instance and UNAVAILABLE before any callback.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.drabenex.android.xmediator.device_properties.domain.ConnectionType
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toConnectionTypeMap
import com.drabenex.android.xmediator.device_properties.domain.toKey

class ConnectivityInfoProvider : DeviceInfoProvider {

    private lateinit var connectivityManager: ConnectivityManager

    /**
     * Lazy creation delays reading onUpdate until first use. onUpdate is declared later, so
     * building the callback eagerly here would capture it before it is initialised.
     */
    private val callback: ConnectivityCallback by lazy { createCallback() }
    private var latestProperties: Map<String, Any> = toConnectionTypeMap(ConnectionType.UNAVAILABLE)
    private val onUpdate: (Map<String, Any>) -> Unit = { updateProperties(it) }

    private fun createCallback(): ConnectivityCallback = ConnectivityCallback(onUpdate)

    private fun updateProperties(properties: Map<String, Any>) {
        latestProperties = properties
    }

    /**
     * Unregistering throws if attach never ran or the callback is not registered, so the exception
     * is swallowed to keep close safe to call at any time.
     */
    override fun close() {
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (exception: Exception) {
            // Ignored
        }
    }

    override fun attach(application: Application) {
        connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> {
        return latestProperties
    }

    /**
     * Declared inner so the callback can read the enclosing connectivityManager when building its
     * map.
     */
    inner class ConnectivityCallback(private val onUpdate: (Map<String, Any>) -> Unit) : ConnectivityManager.NetworkCallback() {

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            val bandWidthProperties = mapOf(
                toKey(PropertyKey.DOWNSTREAM) to networkCapabilities.linkDownstreamBandwidthKbps,
                toKey(PropertyKey.UPSTREAM) to networkCapabilities.linkUpstreamBandwidthKbps,
            )
            // The bandwidth entries are added last, so they override any same-named keys produced
            // by the mapper.
            onUpdate.invoke(NetworkInfoMapper.toMap(connectivityManager.activeNetworkInfo) + bandWidthProperties)
        }

        override fun onLost(network: Network) {
            // The whole map is replaced, so bandwidth values from the lost network are dropped
            // too.
            onUpdate.invoke(toConnectionTypeMap(ConnectionType.UNAVAILABLE))
        }
    }
}
