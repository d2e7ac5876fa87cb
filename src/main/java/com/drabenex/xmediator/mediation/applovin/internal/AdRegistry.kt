/*
 * Keeps a lazily created ZoneState per zone id; tryStartLoading returns true only for the caller
 * that flips that zone's loading flag.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import java.util.LinkedList

internal class AdRegistry {

    val zoneStates = HashMap<String, ZoneState>()

    @Synchronized
    fun tryStartLoading(zoneId: String): Boolean {
        val zone = zoneStates.getOrPut(zoneId) { ZoneState(LinkedList()) }
        return if (zone.loading) {
            false
        } else {
            zone.loading = true
            true
        }
    }
}
