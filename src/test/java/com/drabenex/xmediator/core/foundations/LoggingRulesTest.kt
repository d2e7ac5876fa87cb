/*
 * Checks two parts of the logger. CategoryLoggerConfiguration decides whether a category and level
 * pair passes, using a category's own entry first and the anyCategory entry otherwise.
 * LogsFormatterService fills a pattern's placeholders with a log's timestamp, level, category and
 * message.
 */
package com.drabenex.xmediator.core.foundations

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoggingRulesTest {
    @Test
    fun `a category's own level wins, others fall back to ANY, NONE silences`() {
        // INIT is allowed from DEBUG, BANNER is set to NONE, and every other category takes the
        // anyCategory entry of WARN.
        val config = CategoryLoggerConfiguration(
            mapOf(
                Category("INIT") to Level.DEBUG,
                Category("BANNER") to Level.NONE,
                CategoryLoggerConfiguration.anyCategory to Level.WARN,
            )
        )
        assertTrue(config.allows(Category("INIT"), Level.DEBUG))
        // An explicit NONE blocks even ERROR, so a category's own entry overrides the anyCategory
        // fallback.
        assertFalse(config.allows(Category("BANNER"), Level.ERROR))
        // WATERFALL has no entry of its own, so WARN applies. INFO is refused here while ERROR
        // passes on the next line.
        assertFalse(config.allows(Category("WATERFALL"), Level.INFO))
        assertTrue(config.allows(Category("WATERFALL"), Level.ERROR))
        // With no entries, and so no anyCategory fallback, not even ERROR passes.
        assertFalse(CategoryLoggerConfiguration(emptyMap()).allows(Category("INIT"), Level.ERROR))
    }

    @Test
    fun `the pattern is filled with the log's fields`() {
        // A timestamp of 0 ms is the epoch, and the expected line shows it rendered in UTC with
        // milliseconds and a trailing Z.
        val line = LogsFormatterService().format("{date} {level} [{category}] {message}", 0L, Level.INFO, Category("INIT"), "ready")
        assertEquals("1970-01-01T00:00:00.000Z INFO [INIT] ready", line)
    }
}
