/*
 * Declares how mediators are stored, listed and checked by id before saving.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator

internal interface MediationRepository {
    val list: List<Mediator>
    fun exists(id: String): Boolean
    fun save(mediator: Mediator)
}
