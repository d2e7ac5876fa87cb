/*
 * Runs one initialization: it fetches the init reply through the repository's retry helper,
 * applies the reply's toggles unless settings sync is on, maps the reply to the domain, and stores
 * the names of the client bidding partners in the repository's saved-name store before returning
 * the domain reply.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.entities.BiddingMode
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class InitializationLoader(
    private val repository: InitializationRepository,
    private val request: InitializationRequest
) {

    /**
     * Toggles are applied before the reply is mapped and the partner names are saved, and an error
     * from the final fetch attempt propagates out of load.
     */
    suspend fun load(): InitResponse {
        val initResponse =
            repository.fetchWithRetry(RETRIES, TIME_BETWEEN_RETRIES_IN_MILLIS) {
                repository.api.find(InitializationRequestDTO.Mapper.fromDomain(request))
            }
        applyToggles(initResponse.toggles)
        val domain = initResponse.toDomain()
        // Only client bidding partners are kept; partners in any other mode are left
        // out of the saved names.
        val clientSidePartners = domain.partners.filter {
            it.mode == BiddingMode.CLIENT_BIDDING
        }
        repository.prebidPartnerRepository.setSavedNames(ArrayList(clientSidePartners.map { it.name }))
        return domain
    }

    private fun applyToggles(toggles: Set<String>) {
        if (repository.settingsService.isSyncEnabled) {
            return
        }
        XMediatorToggles.setInternalToggles(toggles)
        InitializationRepository.logToggles()
    }

    private companion object {
        /**
         * With RETRIES = 2 there is one attempt inside the retry loop, then one final attempt,
         * with 2000 ms between them.
         */
        private const val RETRIES = 2
        private const val TIME_BETWEEN_RETRIES_IN_MILLIS = 2000L
    }
}
