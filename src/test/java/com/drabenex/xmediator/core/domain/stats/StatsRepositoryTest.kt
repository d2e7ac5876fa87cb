/*
 * Tests StatsRepository over a Room XMediatorDatabase with a clock counted in hours. The lambda
 * given to LocalStatsStorage turns a number of hours into hoursNow minus it, so raising hoursNow
 * moves time forward. The test tracks two requests and fills 30 hours apart and checks counts,
 * history and ready partners. It then moves 20 more hours and checks that syncStats removes the
 * fill that is older than the window.
 */
package com.drabenex.xmediator.core.domain.stats

import androidx.room.Room
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.initialization.session.SessionFactory
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.infrastructure.room.WaterfallNetwork
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatsRepositoryTest {
    @Test
    fun `a placement's stats count its requests and fills and keep the fills of the history window`() = runBlocking {
        val dispatchers = CoroutineDispatchers()
        val sessions = InitConfiguration(SessionFactory(UuidGenerator()), dispatchers)
        // Opened as DependencyContainer.initializeLocalServices opens it.
        val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), XMediatorDatabase::class.java, "xmediator_db").build()
        // The current hour as read by the lambda. It is raised by 30 and then by 20, to 1050.
        var hoursNow = 1_000L
        val stats = StatsRepository(sessions)
        stats.localStatsStorage = LocalStatsStorage(database, sessions, dispatchers.io) { hours -> hoursNow - hours }
        // expiration is process-wide, so the old value is kept here and restored in finally.
        val expiration = InitializationState.expiration
        // The 48 here is the window the later comment traces as 1050 - 48.
        InitializationState.expiration = StatsParams(24, 48)
        try {
            stats.trackRequest("itt-main")
            stats.trackFill(FillStats("itt-main", "interstitial", "AppLovin", 4.5f, 120L))
            hoursNow += 30
            stats.trackRequest("itt-main")
            stats.trackFill(FillStats("itt-main", "interstitial", "IronSource", 3f, 90L))

            val now = stats.getStats("itt-main")
            assertEquals(2, now["requests"])
            assertEquals(2, now["fills"])
            // Both fills count, but history holds only the second, which is stamped hour 1030.
            assertEquals(listOf(WaterfallNetwork(3f, "IronSource", sessions.session.startDate, 1_030L)), now["history"])
            // readyPartners still names the networks of both fills.
            assertEquals(setOf("AppLovin", "IronSource"), stats.readyPartners().toSet())

            hoursNow += 20
            stats.syncStats()
            // 1050 - 48 hours: the first fill (hour 1000) is gone, the second (hour 1030) stays.
            assertEquals(listOf("IronSource"), database.waterfallResultDao().getNetworks("itt-main", 0L).map { it.network })
        } finally {
            InitializationState.expiration = expiration
        }
    }
}
