/*
 * Tests SegmentationService over a real Room stats store and a DataStore-backed configuration
 * repository. Every service this class builds shares both, so a later service reads what an
 * earlier one stored. service() wires one on the shared scope with purchase segmentation disabled
 * and an optional updater. The first test plays one session and its init reply, then starts a
 * second service and reads its timeframe stats. The second test feeds visibility changes to
 * SessionLifecycleCollector and checks the updater's onTick.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.session.SessionFactory
import com.drabenex.xmediator.core.domain.segmentation.purchases.DisabledPurchaseSegmentation
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore.DataStoreSegmentationStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.RoomSessionStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.segmentation.stats.util.UpdaterExecutor
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.dto.AdTypeStatsDto
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SegmentationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dispatchers = CoroutineDispatchers()
    private val database = SessionStatsDatabase.Factory().create(app)
    private val store = RoomSessionStatsRepository(database.statsDao())
    private val configuration = DataStoreSegmentationStatsRepository(
        PreferenceDataStoreFactory.create { app.preferencesDataStoreFile("segmentation_test") },
        Gson(),
    )

    /**
     * SupervisorJob keeps one failing child from cancelling the scope that the services and
     * updaters share.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.default)

    private fun service(updater: UpdaterExecutor = UpdaterExecutor(scope, dispatchers)): SegmentationService {
        return SegmentationService(
            InitConfiguration(SessionFactory(UuidGenerator()), dispatchers),
            store,
            DisabledPurchaseSegmentation(),
            configuration,
            scope,
            AppVisibilityState(),
            updater,
            dispatchers,
            TimeProvider(),
        )
    }

    @Test
    fun `a session's ad values and the reply's timeframes make the next start's tfs`() = runBlocking {
        val first = service()
        first.start()
        // Polls for up to 10 s until start has recorded exactly one session. "none" leaves out no
        // real session and 0L keeps every start time, so the count covers every stored session.
        withTimeout(10_000) { while (store.updateSessionTime("none", 0L)?.sessionCount != 1) delay(10) }
        first.trackAdValue(AdType.REWARDED, 2.5f)
        first.trackAdDuration(AdType.REWARDED, 30_000L)
        // Stands for the init reply. Its list 3600, 86400 gives the timeframe ids asserted for the
        // next start.
        first.onInitialized(SegmentationSessionConfiguration(100, 86_400, listOf(3_600, 86_400), 5_000L))

        // A new service over the same store and configuration stands for the next app start.
        val next = service()
        next.start()
        next.reset()

        // Goes through the DTO mapper and Gson so the assertions check the JSON keys that are sent
        // out, such as tf_id, imp, cpm and vt.
        val tfs = Gson().toJsonTree(AdTypeStatsDto.AdTypeStatsMapper.map(next.getSessionStats())).asJsonArray
        assertEquals(listOf(3_600, 86_400), tfs.map { it.asJsonObject["tf_id"].asInt })
        // tfs[0] is the 3600 timeframe. The first session's rewarded ad shows there as one
        // impression, cpm 2.5 and vt 30000 ms.
        val rewarded = tfs[0].asJsonObject["by_type"].asJsonObject["rewarded"].asJsonObject
        assertEquals(1, rewarded["imp"].asInt)
        assertEquals(2.5, rewarded["cpm"].asDouble, 0.0)
        assertEquals(30_000L, rewarded["vt"].asLong)
    }

    @Test
    fun `the session updater runs while the app is in the foreground and stops when it leaves`() = runBlocking {
        // A separate updater, so its onTick can be inspected after each status.
        val updater = UpdaterExecutor(scope, dispatchers)
        val collector = SessionLifecycleCollector(service(updater))
        // The collector is called like a function with each status. Foreground sets onTick and
        // Background clears it to null.
        collector(AppVisibilityStatus.Foreground)
        assertNotNull(updater.onTick)
        collector(AppVisibilityStatus.Background)
        assertNull(updater.onTick)
    }
}
