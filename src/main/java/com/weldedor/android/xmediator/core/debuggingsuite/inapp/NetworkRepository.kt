/*
 * Contract for holding and replacing the list of partners.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

internal interface NetworkRepository {
    val partners: List<Partner>
    fun save(partners: List<Partner>)
}
