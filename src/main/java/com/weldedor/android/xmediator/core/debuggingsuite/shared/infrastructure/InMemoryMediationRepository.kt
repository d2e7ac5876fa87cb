/*
 * Keeps mediators in a mutable list in memory. save appends without any duplicate check, and
 * exists only compares ids.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository

internal class InMemoryMediationRepository : MediationRepository {

    private val mediators = mutableListOf<Mediator>()

    override fun exists(id: String): Boolean = mediators.any { it.id == id }

    /**
     * Each read builds a new list sorted by name, so callers get a copy that later saves do not
     * change.
     */
    override val list: List<Mediator>
        get() = mediators.sortedBy { it.name }.toList()

    override fun save(mediator: Mediator) {
        mediators.add(mediator)
    }
}
