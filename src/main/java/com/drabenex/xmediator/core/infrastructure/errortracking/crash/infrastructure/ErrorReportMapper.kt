/*
 * Converts error reports to and from the JSON kept on disk by CrashReportRepository, and renders
 * A/B-test entities as JSON arrays. toJson always writes id, timestamp_seconds and type and writes
 * the other fields only when they are non-null. fromJson reads these fields back, requires id and
 * type, and defaults the rest.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationEntity
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

internal fun ErrorReport.toJson() =
    JSONObject().apply {
        put("id", reportId)
        put("timestamp_seconds", timestampSeconds)
        put("type", type)
        putOpt("threads_count", threadCount)
        putOpt("component", component)
        putOpt("message", message)
        putOpt("stacktrace", stacktrace)
        putOpt("toggles", toggles)
        putOpt("ab_tests", abTests?.toJsonArray())
    }

internal fun List<InitializationEntity>.toJsonArray(): JSONArray {
    return JSONArray()
        .apply {
            this@toJsonArray.forEach { entity ->
                put(JSONObject().apply {
                    put("id", entity.id)
                    put("name", entity.name)
                    put("group", entity.group)
                })
            }
        }
}

/**
 * timestampSeconds is the fallback used when the object has no timestamp_seconds. Every ab_tests
 * entry must hold id, name and group, or getLong or getString throws JSONException.
 */
internal fun JSONObject.fromJson(timestampSeconds: Long): ErrorReport {
    val abTestsArray = optJSONArray("ab_tests")
    val abTests = abTestsArray?.let { array ->
        ArrayList<InitializationEntity>().apply {
            (0 until array.length()).forEach { index ->
                val json = array.getJSONObject(index)
                val id = json.getLong("id")
                val name = json.getString("name")
                val group = json.getString("group")
                add(InitializationEntity(id, name, group))
            }
        }
    }
    // optString and optInt return an empty string and 0 for missing keys, so component, message,
    // stacktrace and threadCount omitted by toJson read back as those values, not null.
    return ErrorReport(
        reportId = getString("id"),
        type = getString("type"),
        timestampSeconds = optLong("date", 0L)
            .also { millisTimestamp ->
                if (millisTimestamp > 0) {
                    Date(millisTimestamp)
                }
            }.let { timestamp ->
                optLong("timestamp_seconds", timestampSeconds)
            },
        component = optString("component"),
        message = optString("message"),
        threadCount = optInt("threads_count"),
        stacktrace = optString("stacktrace"),
        toggles = parseToggles(optJSONArray("toggles")),
        abTests = abTests
    )
}

/**
 * Missing toggles give null, while an empty array gives an empty set, and duplicate names collapse
 * into one.
 */
private fun parseToggles(json: JSONArray?): Set<String>? = if (json != null) {
    (0 until json.length()).map { index -> json.toggleAt(index) }.toSet()
} else null

private fun JSONArray.toggleAt(index: Int): String = optString(index)
