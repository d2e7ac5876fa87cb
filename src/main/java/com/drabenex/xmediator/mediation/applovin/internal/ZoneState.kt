package com.drabenex.xmediator.mediation.applovin.internal

import java.util.LinkedList

/**
 * One zone of the registry; loading is true from a successful tryStartLoading until the adapter
 * that started it releases the zone.
 */
internal class ZoneState(val pending: LinkedList<Any>) {
    /**
     * A new zone starts out not loading.
     */
    var loading: Boolean = false
}
