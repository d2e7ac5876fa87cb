/*
 * Decides whether a log entry of a given category and level may pass. Each category can have its
 * own minimum level, the ANY entry covers categories that are not listed, and NONE turns a
 * category off.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class CategoryLoggerConfiguration(private val categories: Map<Category, Level>) : LoggerConfiguration {
    override fun allows(category: Category, level: Level): Boolean {
        val levelToConsider: Level? = categories[category]
        // A level passes when it compares at or above the configured one. If a category is
        // unlisted and there is no ANY entry, it is always rejected.
        return when (levelToConsider) {
            // Categories without their own level fall back to the ANY entry
            null -> categories[anyCategory]?.let { level >= it } ?: false
            // NONE for a listed category blocks every level, even when ANY would allow it, because
            // the fallback only runs when the entry is missing.
            Level.NONE -> false
            else -> level >= levelToConsider
        }
    }

    companion object {
        internal val anyCategory = Category("ANY")
    }
}
