/*
 * Records ad values and durations per session in a stats store, keeps the current session's row
 * updated on a timer, and builds one cached report per configured timeframe. start() adds the
 * session row, registers a session-change observer and starts collecting app visibility.
 * startSessionUpdater() wires the tick handler and then starts the executor with the configured
 * interval; each tick writes the current session again. reset() builds the reports once and stores
 * them in the reports field, which getSessionStats() returns and which stays null until then.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseBatch
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseStatsRecorder
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationStatsStore
import com.drabenex.xmediator.core.domain.segmentation.stats.util.UpdaterExecutor
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class SegmentationService(
    private val sessionManager: InitConfiguration,
    private val segmentationSessionRepository: SegmentationStatsStore,
    private val purchaseEventReporter: PurchaseStatsRecorder,
    private val segmentationSessionConfigurationRepository: SegmentationStatsRepository,
    private val scope: CoroutineScope,
    private val appVisibilityState: AppVisibilityState,
    private val executorService: UpdaterExecutor,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
) : SessionStats {

    /**
     * Written only by reset(), and only when all timeframes finish, so an exception while
     * generating leaves it null and a later reset() tries again.
     */
    private var reports: SegmentationStats? = null

    override fun getSessionStats() = reports

    override suspend fun trackAdValue(
        type: AdType,
        ecpm: Float
    ) {
        XMediatorLogger.info(Category.segmentationStats) { "Impression tracked: $type, $ecpm" }
        // The value is attributed to whatever session is current when this runs, not when the
        // impression happened.
        segmentationSessionRepository.addEcpm(sessionManager.currentSession(), type, ecpm)
    }

    override suspend fun trackAdDuration(
        type: AdType,
        durationMillis: Long
    ) {
        XMediatorLogger.info(Category.segmentationStats) { "Close tracked: $type, $durationMillis" }
        segmentationSessionRepository.addDuration(sessionManager.currentSession(), type, durationMillis)
    }

    override suspend fun reset() {
        XMediatorLogger.info(Category.segmentationStats) { "Generating reports..." }
        // Makes reset() build the reports only once; later calls keep the first result even if the
        // configuration has changed since.
        if (reports != null) {
            XMediatorLogger.debug(Category.segmentationStats) { "Reports already generated" }
            return
        }
        // Shared end instant, so every timeframe ends at the same moment and differs only in how
        // far back it starts.
        val reportStartTime = System.currentTimeMillis()
        // Keyed by timeframe length in seconds, so a timeframe listed twice in the configuration
        // writes to the same key and the later pass replaces the earlier entry.
        val generatedReports = mutableMapOf<Int, SegmentStatsEntry>()
        val config = segmentationSessionConfigurationRepository.loadConfiguration()
        config.reportTimeframesSeconds.forEach { timeframeSeconds ->
            val timeFrameStartTime = reportStartTime - (timeframeSeconds * 1000L)
            // Timeframes are generated one after another, because each generate() call suspends
            // until its own loads complete.
            TimeframeReportGenerator(generatedReports, timeframeSeconds, timeFrameStartTime, reportStartTime).generate()
        }
        XMediatorLogger.debug(Category.segmentationStats) { "Generated reports: $generatedReports" }
        // Wrapped only after every timeframe completes, so callers never see a partly filled map.
        reports = SegmentationStats(reports = generatedReports)
    }

    override suspend fun onInitialized(
        config: SegmentationSessionConfiguration
    ) {
        XMediatorLogger.info(Category.segmentationStats) { "Saving configuration: $config" }
        // reset() and startSessionUpdater() read back what is saved here.
        segmentationSessionConfigurationRepository.saveConfiguration(config)
    }

    // Loads session stats and purchases for one timeframe and stores an entry when either is present.
    private inner class TimeframeReportGenerator(
        private val reports: MutableMap<Int, SegmentStatsEntry>,
        private val timeframeSeconds: Int,
        private val startDate: Long,
        private val endDate: Long,
    ) {

        /**
         * coroutineScope makes generate() wait for both loads, and it cancels the other load if
         * one fails.
         */
        suspend fun generate() = coroutineScope {
            // Both loads run at the same time on the IO dispatcher.
            val statsDeferred = async(dispatchers.io) {
                segmentationSessionRepository.updateSessionTime(sessionManager.session.id, startDate)
            }
            val purchasesDeferred = async(dispatchers.io) {
                purchaseEventReporter.fetchReport(startDate, endDate)
            }

            val statsReport = statsDeferred.await()
            val purchases = purchasesDeferred.await()

            // If both sources return null, the timeframe gets no key at all. If only one returns
            // null, it is filled with zero or empty defaults.
            if (statsReport != null || purchases != null) {
                reports[timeframeSeconds] = SegmentStatsEntry(
                    session = statsReport ?: SessionStatsReport(0, 0L, 0L, mapOf()),
                    purchases = purchases ?: PurchaseBatch(emptyList()),
                )
                XMediatorLogger.debug(Category.segmentationStats) { "Generated report for timeframe: $timeframeSeconds" }
            }
        }
    }

    fun startSessionUpdater() {
        XMediatorLogger.debug(Category.segmentationStats) { "Starting session updater" }
        // Set before the executor starts, so the first tick already has a handler.
        executorService.onTick = ::onUpdaterTick
        scope.launch(dispatchers.io) {
            // Loaded on the IO dispatcher, so this method returns before the updater is running.
            val configuration = segmentationSessionConfigurationRepository.loadConfiguration()
            executorService.start(
                configuration.intervalUpdateTimeMs,
                TimeUnit.MILLISECONDS,
            )
        }
    }

    fun stopSessionUpdater() {
        XMediatorLogger.debug(Category.segmentationStats) { "Stopping session updater" }
        executorService.onTick = null
        executorService.stop()
    }

    override fun start() {
        XMediatorLogger.info(Category.segmentationStats) { "Segmentation service started" }
        // Runs before the observers are registered, so the row write is launched first.
        startSession()
        sessionManager.observers.add(SessionChangeObserver(this))
        // The visibility flow registers a lifecycle observer, which is allowed on the main thread only.
        appVisibilityState.visibilityFlow.flowOn(dispatchers.main).onEach(SessionLifecycleCollector(this)).launchIn(scope)
    }

    /**
     * Adds the current session's row; the updater ticks and the ad values then update it.
     */
    fun startSession() {
        // Fire-and-forget: the method returns before the row is written.
        scope.launch(dispatchers.io) {
            segmentationSessionRepository.addImpression(sessionManager.currentSession())
        }
    }

    /**
     * The tick value is ignored. Each tick starts its own coroutine, so a slow save does not delay
     * the next tick.
     */
    private fun onUpdaterTick(tick: Long) {
        scope.launch(dispatchers.io) {
            saveSession()
        }
    }

    private suspend fun saveSession() {
        // Writes the current session's data to the store on every updater tick.
        segmentationSessionRepository.reset(sessionManager.currentSession())
    }
}
