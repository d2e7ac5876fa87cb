/*
 * Maps the preferences stream to the stored xifa value, emitting null for any snapshot without the
 * key. PreferencesXifaStore relies on that null to decide when to generate a new identifier.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(StringFlowCollector(collector))
    }
}

internal class StringFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesXifaStore.xifaKey])
    }
}
