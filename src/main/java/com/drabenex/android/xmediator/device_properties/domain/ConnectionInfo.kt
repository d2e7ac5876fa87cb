/*
 * Network connection kinds; NetworkInfoMapper picks UNAVAILABLE whenever no connection exists.
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class ConnectionType {
    UNAVAILABLE,
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER,
}
