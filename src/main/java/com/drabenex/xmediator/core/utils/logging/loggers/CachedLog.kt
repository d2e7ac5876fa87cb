/*
 * A captured log call holding a timestamp, category, level and a message producer that builds the
 * text when invoked.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class CachedLog(
    val timestamp: Long,
    val category: Category,
    val level: Level,
    val message: () -> String
)
