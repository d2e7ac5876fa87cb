/*
 * Holds the historyHours and maxHistoryHours settings as whole numbers.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class StatsConfiguration(val historyHours: Int, val maxHistoryHours: Int)
