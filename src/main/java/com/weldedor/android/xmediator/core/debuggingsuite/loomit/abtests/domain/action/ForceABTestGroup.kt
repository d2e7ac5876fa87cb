/*
 * Forces an A/B test into the named group by passing the test id and group name to the service.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class ForceABTestGroup(private val service: ABTestService) {

    suspend fun execute(abTestId: Int, group: String) {
        service.forceGroup(abTestId, group)
    }
}
