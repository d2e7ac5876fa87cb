/*
 * Builds and stores mediator records for the debugging suite, running all repository and mapping
 * work on the IO dispatcher. The save method detects which known mediator the class names belong
 * to, then derives the icon, the mediator's own status and the status of each network from that.
 * The debugger has to be found before the status, because X3M skips the mapper. getList only reads
 * back what the repository holds.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository
import kotlinx.coroutines.withContext

internal class MediationService(
    private val mediationRepository: MediationRepository,
    private val adapterStatusMapperService: AdapterStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
) {

    suspend fun getList() = withContext(coroutineDispatchers.io) {
        mediationRepository.list
    }

    suspend fun save(
        mediator: Mediator,
        information: AdapterInformation,
        adapterInformations: List<AdapterInformation>,
    ) = withContext(coroutineDispatchers.io) {
        // The first save for an id wins: later calls with the same id return before any mapping,
        // so stored data is never overwritten.
        if (mediationRepository.exists(mediator.id)) return@withContext
        // Maps each adapter in turn, keeping list order, so networks line up with the input list.
        val networks = mapNetworAdapterStatus(adapterInformations)
        val debugger = getMediatorDebugger(information.classnames)
        // The status depends on the debugger found just above, so these two calls cannot swap
        // order.
        val adapterStatus = getMediatorAdapterStatus(information, debugger)
        val icon = getMediatorIcon(information.classnames)
        mediationRepository.save(
            mediator.copy(
                icon = icon,
                adapterStatus = adapterStatus,
                networks = networks,
                debugger = debugger,
            )
        )
    }

    private suspend fun mapNetworAdapterStatus(adapterInformations: List<AdapterInformation>) =
        adapterInformations.map { adapterStatusMapperService.mapStatus(it) }

    // The X3M mediator is always reported as successful.
    private suspend fun getMediatorAdapterStatus(
        information: AdapterInformation,
        debugger: MediatorDebugger?,
    ) = if (debugger == MediatorDebugger.X3M) {
        AdapterStatus.Successful(
            information.id,
            "1.114.0",
            ""
        )
    } else {
        adapterStatusMapperService.mapStatus(information)
    }

    /**
     * Returns the first entry, in this list order, whose className is a case-insensitive prefix of
     * any class name, or null if none match. If the names match both MAX and ADMOB, MAX wins
     * because it is checked first.
     */
    private fun getMediatorDebugger(classnames: List<String>) = listOf(
        MediatorDebugger.MAX,
        MediatorDebugger.LEVELPLAY,
        MediatorDebugger.FAIRBID,
        MediatorDebugger.ADMOB,
        MediatorDebugger.X3M,
    ).find { entry ->
        classnames.any { it.startsWith(entry.className, true) }
    }

    /**
     * Uses the same order and prefix test as getMediatorDebugger, so the icon agrees with the
     * detected debugger, and falls back to NONE when nothing matches.
     */
    private fun getMediatorIcon(classnames: List<String>) = listOf(
        MediatorDebugger.MAX to MediatorIcon.MAX,
        MediatorDebugger.LEVELPLAY to MediatorIcon.LEVELPLAY,
        MediatorDebugger.FAIRBID to MediatorIcon.FAIRBID,
        MediatorDebugger.ADMOB to MediatorIcon.ADMOB,
        MediatorDebugger.X3M to MediatorIcon.X3M,
    ).find { (key) ->
        classnames.any { it.startsWith(key.className, true) }
    }?.second ?: MediatorIcon.NONE
}
