/*
 * Parses an A/B test from JSON and converts lists of them into domain tests, turning each group's
 * mediator names into icon values along the way.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABGroup
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

data class ABTestDTO(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("user_group")
    val userGroup: String,
    @SerializedName("groups")
    val groups: List<ABGroupDTO>
)

/**
 * Keeps the order and count of tests, groups and mediators. Each mediator name is matched
 * case-insensitively against the icon enum constant names, and a name matching no constant becomes
 * NONE.
 */
internal fun List<ABTestDTO>.toABTests(): List<ABTest> = map { test ->
    ABTest(
        test.id,
        test.name,
        test.userGroup,
        test.groups.map { group ->
            ABGroup(
                group.name,
                group.percent,
                group.mediators.map { mediator ->
                    MediatorIcon.entries.find { it.name.equals(mediator, true) } ?: MediatorIcon.NONE
                },
            )
        },
    )
}
