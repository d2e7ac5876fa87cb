package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope

internal class ImpressionSessionFactory : ImpressionSessionProvider {

    /**
     * Every session gets a separate scope built on the background dispatcher, so sessions share no
     * coroutine lifecycle.
     */
    override fun createSession(uuid: String): ImpressionTracker {
        val dispatchers = CoroutineDispatchers()
        return ImpressionTracker(
            coroutineScope = CoroutineScope(dispatchers.main),
            coroutineDispatchers = dispatchers,
            uuid = uuid,
        )
    }
}
