/*
 * Adapts the DataStore preferences flow into a flow of reported native crash ids, one set per
 * preferences snapshot.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReportedCrashesFlow(
    private val upstream: Flow<Preferences>,
    private val reporter: NativeCrashReporter
) : Flow<Set<String>> {

    /**
     * Each upstream Preferences emission is forwarded through ReportedIdsCollector, so collection
     * lasts as long as the upstream does; NativeCrashReporter stops after the first value.
     */
    override suspend fun collect(collector: FlowCollector<Set<String>>) =
        upstream.collect(ReportedIdsCollector(collector, reporter))
}

/**
 * Emits the ids of the native crashes already reported, empty while none is stored.
 */
internal class ReportedIdsCollector(
    private val collector: FlowCollector<Set<String>>,
    private val reporter: NativeCrashReporter,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[reporter.reportedIdsKey] ?: emptySet())
    }
}
