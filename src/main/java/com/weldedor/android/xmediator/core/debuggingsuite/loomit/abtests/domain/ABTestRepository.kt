package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest

/**
 * The A/B tests of the last suite initialization and the groups stored for them, keyed by the
 * test id as a string.
 */
interface ABTestRepository {
    fun getForcedGroups(): Map<String, String>?
    fun getDefaultGroups(): Map<String, String>?
    fun list(): List<ABTest>
    suspend fun save(abTests: List<ABTest>)
    /**
     * Takes the id as an Int, while the group maps key it by its string form.
     */
    suspend fun saveForceGroup(abTestId: Int, userGroup: String)
    suspend fun removeForcedGroup(abTestId: Int)
}
