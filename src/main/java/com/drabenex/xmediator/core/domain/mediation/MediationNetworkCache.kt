/*
 * Caches one MediationAdapterLoader per network name. The first request for a name loads the
 * network through AdapterLoader and wraps it with the shared dependencies; later requests return
 * the stored loader. A failed load is not stored, so the next request for that name tries again.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.infrastructure.providers.AdapterLoader
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MediationNetworkCache(
    private val initializableNetworkProvider: AdapterLoader,
    private val mediationNetworkWrapperFactory: MediationDependencies
) {

    /**
     * Guards the map so concurrent requests for one name cannot both create a loader.
     */
    private val mutex = Mutex()
    private val networks = HashMap<String, MediationAdapterLoader>()

    suspend fun getOrCreateNetwork(networkName: String): Either<AdapterLoadError, MediationAdapterLoader> {
        // Lookup and creation both run under the lock, so a slow load delays requests for every
        // other name too.
        mutex.withLock {
            val cachedNetwork = networks[networkName]
            if (cachedNetwork != null) {
                return Either.Success(cachedNetwork)
            } else {
                // On error the method returns early without touching the map.
                val newNetwork = when (val either = createNetwork(networkName)) {
                    is Either.Success -> {
                        networks[networkName] = either.value
                        either.value
                    }
                    is Either.Error -> return Either.Error(either.error)
                }
                return Either.Success(newNetwork)
            }
        }
    }

    /**
     * Not suspending; any error reported by loadAdapter is passed through as an Either.Error
     * carrying the same value.
     */
    private fun createNetwork(networkName: String): Either<AdapterLoadError, MediationAdapterLoader> {
        return when (val either = initializableNetworkProvider.loadAdapter(networkName)) {
            is Either.Success -> {
                val mediationNetwork = MediationAdapterLoader(
                    either.value,
                    mediationNetworkWrapperFactory.coroutineDispatchers,
                    mediationNetworkWrapperFactory.statsRepository,
                    mediationNetworkWrapperFactory.consentRepository,
                    mediationNetworkWrapperFactory.timeProvider,
                    mediationNetworkWrapperFactory.userPropertiesService
                )
                Either.Success(mediationNetwork)
            }
            is Either.Error ->
                Either.Error(either.error)
        }
    }
}
