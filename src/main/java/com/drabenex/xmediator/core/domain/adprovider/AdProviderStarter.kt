/*
 * Logs a start message, then gives the ad provider configuration from InitConfig to the repository
 * initializer. By default that configuration comes from the InitializationState singleton.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryInitializer
import com.drabenex.xmediator.core.domain.initialization.InitConfig
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState

/**
 * Class to start the ad provider service, for now only starts Ad Repository Service
 */
internal class AdProviderStarter(
    private val adRepositoryStarter: AdRepositoryInitializer,
    private val sessionParamsRepository: InitConfig = InitializationState.instance
) {

    suspend fun start() {
        AdProviderLogger.logInfo("") { startMessage() }
        // adProviderConfig is read when start runs, not at construction, so it reflects whatever
        // the InitConfig holds at that moment.
        adRepositoryStarter.initializeAdRepositories(sessionParamsRepository.adProviderConfig)
    }

    private fun startMessage(): String = "Starting ad provider"
}
