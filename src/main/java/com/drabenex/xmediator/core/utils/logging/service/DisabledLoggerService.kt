package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Drops every log; used when initialization failed and no logger configuration arrived.
 */
internal class DisabledLoggerService : LoggerService {
    override suspend fun init() = Unit

    /**
     * The message lambda is never called, so no log text is built.
     */
    override fun log(timestamp: Long?, category: Category, level: Level, message: () -> String) = Unit

    override fun clear() = Unit
}
