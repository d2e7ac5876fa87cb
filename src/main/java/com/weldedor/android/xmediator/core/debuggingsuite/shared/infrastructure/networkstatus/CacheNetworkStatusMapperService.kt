package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

/**
 * An implementation of the network status mapper service with caching capability to avoid
 * unnecessary calculations when nothing has changed. In order to know whether this mapper
 * can return the cached value it checks if the provided partners are the same as the saved ones.
 */
internal class CacheNetworkStatusMapperService(
  private val networkStatusMapperService: NetworkStatusMapperService,
  private val networkStatusProviders: List<NetworkStatusProvider>,
  private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {
  private var savedPartners: List<Partner> = emptyList()

  private var cachedStatuses: List<NetworkStatus> = emptyList()

  override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> =
    withContext(coroutineDispatchers.io) {
      // Order of partners does not matter for the cache check, so a reordered but equal list
      // reuses the cached statuses.
      if (areSaved(partners)) {
        cachedStatuses
      } else {
        // Provider statuses are appended after the mapped ones; the order of providers in the
        // constructor list sets their order in the result.
        val providedStatuses = networkStatusProviders.map { it.provideFor(partners) }.flatten()
        val mappedStatuses = networkStatusMapperService.toNetworksStatus(partners)
        cachedStatuses = mappedStatuses + providedStatuses
        // Partners are saved only after both mapping steps succeed, so a thrown exception leaves
        // the previous cache in place.
        savedPartners = partners
        cachedStatuses
      }
    }

  /**
   * Compares as multisets: [a, a, b] does not match [a, b, b], because each removal consumes one
   * element of the copy.
   */
  private fun areSaved(partners: List<Partner>): Boolean {
    // A size mismatch fails early, which also keeps the removal loop from accepting a longer or
    // shorter list.
    if (savedPartners.size != partners.size) return false
    // Each saved partner must match a distinct provided partner
    val remaining = partners.toMutableList()
    return savedPartners.all { remaining.remove(it) }
  }
}
