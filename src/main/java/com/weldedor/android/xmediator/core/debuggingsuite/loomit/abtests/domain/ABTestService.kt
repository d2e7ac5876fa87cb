/*
 * Exposes ABTestRepository reads and writes as suspend calls, moving most onto the io dispatcher,
 * and turns the forced-group map into a Debugging payload of test id and group pairs.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.withContext

class ABTestService(
    private val abTestRepository: ABTestRepository,
    private val coroutineDispatchers: CoroutineDispatchers,
) {

    suspend fun getList(): List<ABTest> = withContext(coroutineDispatchers.io) { abTestRepository.list() }

    /**
     * Scans the whole list for the first matching id; null when none matches.
     */
    suspend fun getABTest(abTestId: Int): ABTest? =
        withContext(coroutineDispatchers.io) { abTestRepository.list().firstOrNull { it.id == abTestId } }

    suspend fun save(list: List<ABTest>) = withContext(coroutineDispatchers.io) { abTestRepository.save(list) }

    /**
     * Both group edits run on the caller's dispatcher, not io.
     */
    suspend fun forceGroup(abTestId: Int, group: String) = abTestRepository.saveForceGroup(abTestId, group)

    suspend fun unforceGroup(abTestId: Int) = abTestRepository.removeForcedGroup(abTestId)

    suspend fun getDefaultGroups(): Map<String, String>? = withContext(coroutineDispatchers.io) {
        abTestRepository.getDefaultGroups()
    }

    suspend fun getForcedGroups(): Map<String, String>? = withContext(coroutineDispatchers.io) {
        abTestRepository.getForcedGroups()
    }

    /**
     * Runs on the calling thread; null without forced groups, and a key that is not an integer
     * makes toInt throw.
     */
    fun getDebugging(): Debugging? {
        return abTestRepository.getForcedGroups()?.let {
            Debugging(
                true,
                it.map { Pair -> TargetAB(Pair.key.toInt(), Pair.value) },
            )
        }
    }
}
