/*
 * Clears the forced group of one A/B test by asking the service to unforce it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class ResetABTestGroup(private val service: ABTestService) {

    suspend fun execute(abTestId: Int) {
        service.unforceGroup(abTestId)
    }
}
