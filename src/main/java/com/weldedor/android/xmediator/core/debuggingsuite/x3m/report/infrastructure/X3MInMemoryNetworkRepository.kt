/*
 * Holds the last saved partner list in memory and replaces it whole on each save; it is empty
 * until the first save.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

internal class X3MInMemoryNetworkRepository : X3MNetworkRepository {

    override var partners: List<Partner> = emptyList()
        private set

    override fun save(partners: List<Partner>) {
        this.partners = partners
    }
}
