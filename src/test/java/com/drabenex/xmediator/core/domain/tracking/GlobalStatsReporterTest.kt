/*
 * Checks that GlobalStatsReporter counts sessions across reporter instances and, with the
 * first-eCPM toggle on, keeps only the first shown eCPM of each ad type. Every reporter built by
 * reporter() gets the same dataStore object, so a later reporter continues from what an earlier
 * one stored. startTracking and onSessionChanged update the stored count without the test waiting
 * on them. The test therefore polls buildReport through awaitSessions before each next step, which
 * keeps the steps in order.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.session.SessionFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlobalStatsReporterTest {
    private val dispatchers = CoroutineDispatchers()
    /**
     * One store per test instance, shared by every reporter the test builds; this is why the
     * second reporter's start takes the count to 3 rather than 1.
     */
    private val dataStore = PreferenceDataStoreFactory.create { RuntimeEnvironment.getApplication().preferencesDataStoreFile("global_stats_test") }

    private fun reporter() = GlobalStatsReporter(
        TimeProvider(),
        dataStore,
        InitConfiguration(SessionFactory(UuidGenerator()), dispatchers),
        dispatchers,
    )

    // Every report also stores the last activity time, so the reports are not asked for too often.
    private suspend fun GlobalStatsReporter.awaitSessions(count: Int) = withTimeout(10_000) {
        // Polls every 200 ms until the lifetime count equals count exactly; if it never does,
        // withTimeout throws after 10 seconds and fails the test, and a count that overshoots also
        // ends that way.
        while (buildReport().lifetimeStatsReport.sessionCount != count) delay(200)
    }

    @After
    fun toggles() = XMediatorToggles.setInternalToggles(emptySet())

    @Test
    fun `sessions are counted across starts and session changes, and each type keeps its first eCPM`() = runBlocking {
        // The final assertion on firstEcpms is made with this toggle on.
        XMediatorToggles.setInternalToggles(setOf("stats_first_ecpms_enabled"))
        val first = reporter()
        first.startTracking()
        first.awaitSessions(1)
        first.reportAdShow(AdType.INTERSTITIAL, 1.5f)
        // A later, higher eCPM for the same type must not replace the stored 1.5f.
        first.reportAdShow(AdType.INTERSTITIAL, 4f)
        // Raises the stored count from 1 to 2, which awaitSessions waits for.
        first.onSessionChanged()
        first.awaitSessions(2)

        val next = reporter()
        next.startTracking()
        // A new reporter on the same store starts from 2, so one start brings it to 3.
        next.awaitSessions(3)
        assertEquals(mapOf(AdType.INTERSTITIAL to 1.5f), next.buildReport().lifetimeStatsReport.firstEcpms)
    }
}
