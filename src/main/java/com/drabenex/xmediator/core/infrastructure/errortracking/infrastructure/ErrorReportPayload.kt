/*
 * Gson shape of a report's error details, nested under error_details in ErrorReportRequest.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.google.gson.annotations.SerializedName

/**
 * Fields are private with no getters, so only reflection such as Gson's reads them; unlike
 * ErrorReport, stacktrace is a list and toggles cannot be null.
 */
internal class ErrorReportPayload(
    @SerializedName("event_timestamp")
    private val eventTimestamp: Long,
    @SerializedName("type")
    private val type: String,
    @SerializedName("component")
    private val component: String?,
    @SerializedName("thread_count")
    private val threadCount: Int?,
    @SerializedName("message")
    private val message: String?,
    @SerializedName("stacktrace")
    private val stacktrace: List<String>,
    @SerializedName("toggles")
    private val toggles: Set<String>,
)
