/*
 * Turns the preferences stream into a stream of the test-device flag. Each Preferences snapshot
 * from source reaches the downstream collector as the stored flag, or as false when the key has
 * never been written.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BooleanFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(BooleanFlowCollector(collector))
    }
}

internal class BooleanFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesTestDeviceStore.testDeviceKey] ?: false)
    }
}
