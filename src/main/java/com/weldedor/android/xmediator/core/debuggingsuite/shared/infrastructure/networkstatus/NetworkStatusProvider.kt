/*
 * Contract for extra status sources whose results are appended after the mapped statuses.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/**
 * Provides [NetworkStatus] entries for the given partners.
 */
internal interface NetworkStatusProvider {
  /**
   * Returning an empty list adds nothing to the combined result.
   */
  suspend fun provideFor(partners: List<Partner>): List<NetworkStatus>
}
