/*
 * Holds ironSource toggles copied from the init params. enableDebugLogs stays false until readFrom
 * is called.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams

internal object IronSourceToggles {
    var enableDebugLogs: Boolean = false
        private set

    fun readFrom(initParams: IronSourceInitParams) {
        enableDebugLogs = initParams.enableIrsDebugLogs
    }
}
