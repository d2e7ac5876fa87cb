package com.drabenex.xmediator.core.domain.initialization.settings

interface SettingsSync {
    val isSyncEnabled: Boolean

    /**
     * Fetches the settings and applies them; failures are handled inside.
     */
    suspend fun sync()
}
