/*
 * Tracks connectivity from the CONNECTIVITY_ACTION broadcast. attach registers a receiver, and
 * each broadcast turns the active network info into a string map. collectProperties returns the
 * latest map. The map lives in the companion object, so all instances share it and read
 * UNAVAILABLE until the first broadcast arrives.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.drabenex.android.xmediator.device_properties.domain.ConnectionType
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.toConnectionTypeMap

internal class ConnectivityChangeProvider : DeviceInfoProvider {
    override fun collectProperties(infoLevel: InfoLevel): Map<String, String> = currentStatus

    companion object {
        private var currentStatus: Map<String, String> = toConnectionTypeMap(ConnectionType.UNAVAILABLE)
    }

    class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // If the service lookup fails, the previous status is left unchanged.
            connectivityManager?.let { manager ->
                currentStatus = NetworkInfoMapper.toMap(manager.activeNetworkInfo)
            }
        }
    }

    private val receiver = ConnectivityReceiver()
    private lateinit var application: Application

    /**
     * Calling close before attach throws UninitializedPropertyAccessException, and unregistering
     * twice throws too. Both are caught here, so close can be called in any state.
     */
    override fun close() {
        try {
            application.unregisterReceiver(receiver)
        } catch (exception: Exception) {
            // Ignored
        }
    }

    override fun attach(application: Application) {
        this.application = application
        application.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
