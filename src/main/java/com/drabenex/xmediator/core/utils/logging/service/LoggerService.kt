package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * log takes the message as a lambda so a service that drops it never builds the text.
 */
internal interface LoggerService {
    suspend fun init()

    /**
     * timestamp is null for live calls and the original time for replayed ones.
     */
    fun log(timestamp: Long?, category: Category, level: Level, message: () -> String)

    fun clear()
}
