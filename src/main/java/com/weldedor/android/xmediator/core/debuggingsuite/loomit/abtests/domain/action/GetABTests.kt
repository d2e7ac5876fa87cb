/*
 * Builds the display list of A/B tests by joining the service's test list with its maps of forced
 * and default groups.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI

internal class GetABTests(private val service: ABTestService) {

    suspend fun execute(): List<ABTestUI> {
        // Both maps are keyed by the test id as a string. A null map becomes empty, so a lookup in
        // it just misses.
        val forcedGroups: Map<String, String> = service.getForcedGroups().orEmpty()
        val defaultGroups: Map<String, String> = service.getDefaultGroups().orEmpty()
        // If a test has no stored default, its current user group is shown as the default. A group
        // is marked forced only when its name equals the forced entry for its test, so at most one
        // group per test is marked.
        return service.getList().map { abTest ->
            ABTestUI(
                id = abTest.id,
                name = abTest.name,
                userGroup = abTest.userGroup,
                defaultUserGroup = defaultGroups[abTest.id.toString()] ?: abTest.userGroup,
                groups = abTest.groups.map { group ->
                    ABGroupUI(
                        group.name,
                        forcedGroups[abTest.id.toString()] == group.name,
                        group.percent,
                        group.mediators,
                    )
                },
            )
        }
    }
}
