package com.drabenex.xmediator.mediation.levelplay

import android.content.Context

internal object LevelPlayToggles {
    /**
     * Setters are private so only readFrom can change these flags.
     */
    var enableIntegrationTestSuite: Boolean = false
        private set

    var enableDebugLogs: Boolean = false
        private set

    fun readFrom(initParams: LevelPlayInitParams, context: Context) {
        // enable test suite either if it is explicitly set via the init parameter,
        // or the test suite flag in LevelPlayAdapterPrefs is set.
        enableIntegrationTestSuite =
            initParams.enableIntegrationTestSuite
                || LevelPlayAdapterPrefs.isTestSuiteFlagSet(context)
        enableDebugLogs = initParams.enableDebugLogs
    }

}
