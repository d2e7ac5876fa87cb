/*
 * Tests RoomSessionStatsRepository directly by writing impressions, eCPMs and durations for
 * sessions and reading them back through updateSessionTime. That call takes a session id to leave
 * out and the earliest session start time to count, and returns a report with per-ad-type counts
 * and sums.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import org.robolectric.RuntimeEnvironment
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.RoomSessionStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStatsStoreTest {
    /**
     * Each test instance builds its own database through the Factory.
     */
    private val database = SessionStatsDatabase.Factory().create(RuntimeEnvironment.getApplication())
    private val store = RoomSessionStatsRepository(database.statsDao())

    @Test
    fun `each ad type's eCPM and duration land in its own columns`() = runBlocking {
        val session = SessionInfo("s1", 1_000L, 0L, 0L)
        store.addImpression(session)
        store.addEcpm(session, AdType.BANNER, 1f)
        store.addEcpm(session, AdType.INTERSTITIAL, 2f)
        store.addEcpm(session, AdType.INTERSTITIAL, 2f)
        store.addEcpm(session, AdType.REWARDED, 4f)
        store.addEcpm(session, AdType.APP_OPEN, 8f)
        store.addDuration(session, AdType.INTERSTITIAL, 100L)
        store.addDuration(session, AdType.REWARDED, 200L)
        store.addDuration(session, AdType.APP_OPEN, 300L)
        // reset is blocking and Room refuses it on the main thread.
        withContext(Dispatchers.IO) { store.reset(session.copy(activeDuration = 5_000L, totalDuration = 9_000L)) }

        // "current" is not s1 and 0L keeps every start, so the report counts s1 with the durations
        // given to reset.
        val report = store.updateSessionTime("current", 0L)!!
        assertEquals(1, report.sessionCount)
        assertEquals(5_000L, report.activeTime)
        assertEquals(9_000L, report.totalTime)
        assertEquals(SessionStatsReport.AdTypeStats(1, 1.0, null, null), report.adTypeStats[AdType.BANNER])
        // Two eCPM adds of 2 give count 2 and sum 4.0, and one duration of 100 gives count 1 and
        // sum 100. Banner got no duration, so both of its duration fields are null.
        assertEquals(SessionStatsReport.AdTypeStats(2, 4.0, 1, 100L), report.adTypeStats[AdType.INTERSTITIAL])
        assertEquals(SessionStatsReport.AdTypeStats(1, 4.0, 1, 200L), report.adTypeStats[AdType.REWARDED])
        assertEquals(SessionStatsReport.AdTypeStats(1, 8.0, 1, 300L), report.adTypeStats[AdType.APP_OPEN])
    }

    @Test
    fun `the report leaves out the given session and sessions started before the timeframe`() = runBlocking {
        store.addImpression(SessionInfo("old", 1_000L, 0L, 0L))
        store.addImpression(SessionInfo("recent", 5_000L, 0L, 0L))
        store.addImpression(SessionInfo("current", 6_000L, 0L, 0L))
        // Trace: "old" started at 1000, before 2000, so it is left out. "current" is left out by
        // id. Only "recent" at 5000 is counted, giving 1.
        assertEquals(1, store.updateSessionTime("current", 2_000L)!!.sessionCount)
    }
}
