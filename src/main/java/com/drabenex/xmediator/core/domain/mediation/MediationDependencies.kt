/*
 * Bundles the same five services that MediationAdapterLoader takes besides its network, as
 * read-only properties with no behavior of their own.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class MediationDependencies(
    val coroutineDispatchers: CoroutineDispatchers,
    val statsRepository: StatsRepository,
    val consentRepository: ConsentSnapshotProvider,
    val timeProvider: TimeProvider2,
    val userPropertiesService: UserPropertiesService,
)
