/*
 * Holds one error or crash report as plain values; nullable fields stay null when a producer lacks
 * them, as native crashes do for stacktrace.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationEntity

class ErrorReport(
    val reportId: String,
    val type: String,
    val timestampSeconds: Long,
    val component: String?,
    val message: String?,
    val threadCount: Int?,
    val stacktrace: String?,
    val toggles: Set<String>?,
    val abTests: List<InitializationEntity>?
)
