/*
 * Holds the logging category for batch events and a one-line summary of a batch.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.utils.logging.Category

internal val TAG = Category("BATCH-EVENTS")

/**
 * Gives pairs separated by ", ", e.g. "e1: X, e2: Y".
 */
internal fun List<BatchEvent>.joinEvents(): String =
    joinToString { "${it.id}: ${it.event}" }
