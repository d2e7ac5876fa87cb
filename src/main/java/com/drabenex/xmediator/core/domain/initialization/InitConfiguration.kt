/*
 * Tracks the current session against the process lifecycle. onStop adds the foreground time to the
 * session's active duration and records when the app went to the background. onStart starts a new
 * session only when a limit is set and the background gap exceeded it, and then tells every
 * observer. Until updateSessionBackgroundTime sets a limit, no session is renewed.
 */
package com.drabenex.xmediator.core.domain.initialization

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.session.SessionFactory
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.initialization.session.SessionStart
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the current session. A new session starts when the app comes back to the foreground after
 * more than the background time the init reply allows; the observers are then told.
 */
internal class InitConfiguration(
    private val sessionFactory: SessionFactory,
    dispatchers: CoroutineDispatchers,
) : DefaultLifecycleObserver {
    private val timeProvider = TimeProvider()
    /**
     * Copy-on-write, so an observer can be added from another thread while onStart walks the list.
     */
    val observers: MutableList<SessionChangeObserver> = CopyOnWriteArrayList()

    @Volatile
    var session: SessionStart = sessionFactory.create()
        private set

    private var maxSessionBackgroundTime: Duration? = null
    private var foregroundSince: Long? = null
    private var backgroundSince: Long? = null

    init {
        // Lifecycle observers must be added on the main thread.
        CoroutineScope(dispatchers.main).launch {
            // The observer's first onStart sets foregroundSince; before that, currentSession
            // counts only the stored active duration.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@InitConfiguration)
        }
    }

    fun currentSession(): SessionInfo {
        val now = timeProvider.currentTimeMillis()
        // Example: with 40000 ms stored and 10000 ms in the foreground so far, the result is 50000
        // ms. While in the background, foregroundSince is null and only the stored value counts.
        val active = session.activeDuration + (foregroundSince?.let { now - it } ?: 0L)
        return SessionInfo(session.id, session.startDate, active, now - session.startDate)
    }

    fun addSessionChangeObservers(observer: SessionChangeObserver) {
        observers += observer
    }

    fun updateSessionBackgroundTime(maxSessionBackgroundTime: Duration?) {
        this.maxSessionBackgroundTime = maxSessionBackgroundTime
    }

    override fun onStart(owner: LifecycleOwner) {
        val now = timeProvider.currentTimeMillis()
        val limit = maxSessionBackgroundTime
        val since = backgroundSince
        // The gap must be strictly greater than the limit. With a 30 s limit, 30000 ms in the
        // background keeps the session and 30001 ms starts a new one. The first onStart has no
        // backgroundSince, so it never renews.
        if (limit != null && since != null && now - since > limit.inWholeMilliseconds) {
            session = sessionFactory.create()
            observers.forEach { it.onSessionChanged() }
        }
        foregroundSince = now
    }

    override fun onStop(owner: LifecycleOwner) {
        val now = timeProvider.currentTimeMillis()
        // The time is added to the session before foregroundSince is cleared, so currentSession
        // does not count it twice.
        foregroundSince?.let { session.activeDuration += now - it }
        foregroundSince = null
        backgroundSince = now
    }
}
