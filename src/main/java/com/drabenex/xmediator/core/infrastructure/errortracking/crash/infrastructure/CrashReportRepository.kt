/*
 * Stores error reports as error-<id>.json files in an xmediator-errors folder under the app cache
 * directory and lists them back. saveReport writes on the caller's thread and swallows every
 * failure, so a crash handler can call it without throwing.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import android.app.Application

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

import java.io.File
import java.io.FileWriter
import java.util.concurrent.Executors

internal class CrashReportRepository(
    private val context: Application,
    private val timeProvider: TimeProvider
) {
    private val executor = Executors.newSingleThreadExecutor()

    fun saveReport(errorReport: ErrorReport) {
        try {
            val reportJson = errorReport.toJson()
            val destinationFolder = File(context.applicationContext.cacheDir, "xmediator-errors")
            if (!destinationFolder.exists()) {
                destinationFolder.mkdir()
            }
            // A report with the same id overwrites the earlier file, because FileWriter truncates
            // it.
            val file = File(destinationFolder, "error-${errorReport.reportId}.json")
            FileWriter(file).use {
                it.write(reportJson.toString())
            }
        } catch (ignored: Throwable) {
        }
    }

    fun listReports(): List<File> {
        val destinationFolder = File(context.applicationContext.cacheDir, "xmediator-errors")
        if (!destinationFolder.exists()) {
            destinationFolder.mkdir()
        }
        // list() gives null when the folder can't be read, and orEmpty turns that into an empty
        // list; the prefix and suffix filters skip other files.
        return destinationFolder.list()
            ?.filter { filename -> filename.startsWith("error-") }
            ?.filter { filename -> filename.endsWith(".json") }
            ?.map { filename -> File(destinationFolder, filename) }
            .orEmpty()
    }
}
