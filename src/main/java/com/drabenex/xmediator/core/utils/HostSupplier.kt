/*
 * Holds a mutable, process-wide base URL that can be replaced at runtime.
 */
package com.drabenex.xmediator.core.utils

internal object HostSupplier {
    @JvmStatic
    var host: String = "https://api.mediation.example/"
}
