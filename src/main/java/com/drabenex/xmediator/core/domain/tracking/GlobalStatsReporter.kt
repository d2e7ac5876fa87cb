/*
 * Keeps per-install usage stats in a Preferences DataStore and turns them into report snapshots.
 * startTracking runs trackSession in the background for the current session and for each later
 * one, loading into fields the install time (written on first run), the last activity time, the
 * first eCPMs and an incremented session count. buildReport measures those fields against the wall
 * clock, then stores a new last activity time in the background.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.SessionChangeObserver
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@OptIn(ExperimentalTime::class)
internal class GlobalStatsReporter(
    private val timeProvider: TimeProvider,
    private val dataStore: DataStore<Preferences>,
    private val sessionManager: InitConfiguration,
    dispatchers: CoroutineDispatchers,
) : SessionChangeObserver {

    /**
     * Epoch time of the first tracked session; zero until initInstallTime has read or written it.
     */
    private var installTime: Duration = Duration.ZERO
    /**
     * Null when no activity was ever stored; buildReport then reports a zero gap.
     */
    private var lastActivityTime: Duration? = null
    private var sessionCount: Int = 0
    /**
     * Stays null while the first-eCPM toggle is off, so reports carry null and reportAdShow only
     * writes the store.
     */
    private var firstEcpms: ConcurrentHashMap<AdType, Float>? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later sessions and
     * writes still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.default)

    private suspend fun trackSession() {
        initInstallTime()
        initLastActivityTime()
        loadFirstEcpms()
        incrementSessionCount()
    }

    fun buildReport(): GlobalStatsReport {
        // Example: an install at 1,000,000 ms and now at 4,600,000 ms give 3,600,000 ms, which is
        // one hour.
        val timeSinceFirstActivity = System.currentTimeMillis().milliseconds - installTime
        val timeSinceLastActivity = lastActivityTime?.let {
            System.currentTimeMillis().milliseconds - it
        } ?: Duration.ZERO
        val report = LifetimeStatsReport(
            timeSinceFirstActivity = timeSinceFirstActivity,
            timeSinceLastActivity = timeSinceLastActivity,
            sessionCount = sessionCount,
            firstEcpms = firstEcpms,
        )
        // Only the store changes here, so lastActivityTime in memory updates at the next
        // trackSession.
        scope.launch { recordSessionStats() }
        return GlobalStatsReport(lifetimeStatsReport = report)
    }

    companion object {
        private val installTimeKey = longPreferencesKey("x3m_install_time")
        private val lastActivityTimeKey = longPreferencesKey("x3m_last_activity_time")
        private val sessionCountKey = intPreferencesKey("x3m_session_count")

        private fun timestampFlow(data: Flow<Preferences>, key: Preferences.Key<Long>): Flow<Long?> {
            return data.map { it[key] }
        }

        private fun sessionCountFlow(dataStore: DataStore<Preferences>): Flow<Int?> {
            return dataStore.data.map { it[sessionCountKey] }
        }
    }

    private suspend fun initInstallTime() {
        readTimestamp(installTimeKey)?.let {
            installTime = it
            // The return keeps an existing install time; only a run with no stored value writes
            // one.
            return
        }

        writeTimestamp(installTimeKey) { installTime = it }
    }

    // Stores the current time under the key and hands the written value back.
    private suspend fun writeTimestamp(key: Preferences.Key<Long>, onWritten: (Duration) -> Unit) {
        // The time is taken inside the edit, so the stored millis and the value passed to
        // onWritten are the same.
        dataStore.edit { preferences ->
            val now = System.currentTimeMillis().milliseconds
            preferences[key] = now.inWholeMilliseconds
            onWritten(now)
        }
    }

    private suspend fun recordSessionStats() {
        dataStore.edit { preferences -> preferences[lastActivityTimeKey] = System.currentTimeMillis() }
    }

    private suspend fun initLastActivityTime() {
        readTimestamp(lastActivityTimeKey)?.let { lastActivityTime = it }
    }

    private suspend fun loadFirstEcpms() {
        if (!XMediatorToggles.isStatsFirstEcpmsEnabled) return
        val map = ConcurrentHashMap<AdType, Float>()
        val preferences = dataStore.data.firstOrNull()
        if (preferences != null) {
            for (adType in AdType.entries) {
                // The key format must match the one in reportAdShow; types with no stored value
                // stay out of the map.
                val key = floatPreferencesKey("x3m_fcpm_${adType.value}")
                val value = preferences[key] ?: continue
                map[adType] = value
            }
        }
        firstEcpms = map
    }

    /**
     * Loads the stored stats and counts this session; each later session is counted when it starts.
     */
    fun startTracking() {
        sessionManager.addSessionChangeObservers(this)
        // Tracks the session that is already running; later ones arrive through the observer call.
        onSessionChanged()
    }

    override fun onSessionChanged() {
        scope.launch { trackSession() }
    }

    /**
     * Keeps the eCPM of the first ad shown of each type; later shows leave it unchanged.
     */
    suspend fun reportAdShow(adType: AdType, ecpm: Float) {
        // The in-memory copy is only updated once loadFirstEcpms has created the map.
        firstEcpms?.putIfAbsent(adType, ecpm)
        dataStore.edit { preferences ->
            val key = floatPreferencesKey("x3m_fcpm_${adType.value}")
            // The check runs inside the edit, so the first stored value is never replaced by a
            // later show.
            if (preferences[key] == null) preferences[key] = ecpm
        }
    }

    private suspend fun readTimestamp(key: Preferences.Key<Long>): Duration? {
        return timestampFlow(dataStore.data, key).firstOrNull()?.milliseconds
    }

    private suspend fun incrementSessionCount() {
        // Example: with no stored count the field keeps 0, so the first session stores 1; a stored
        // 1 makes the next session store 2.
        sessionCountFlow(dataStore).firstOrNull()?.let { sessionCount = it }
        sessionCount++
        dataStore.edit { preferences -> preferences[sessionCountKey] = sessionCount }
    }
}
