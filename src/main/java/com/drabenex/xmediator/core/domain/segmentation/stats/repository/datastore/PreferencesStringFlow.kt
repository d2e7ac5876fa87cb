/*
 * Adapts the DataStore preferences flow into a flow of the stored configuration string, one value
 * per preferences snapshot.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PreferencesStringFlow(private val source: Flow<Preferences>) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call subscribes to the source again and ends when the downstream collector
        // stops early, as firstOrNull does.
        val preferencesStringCollector = PreferencesStringCollector(collector)
        source.collect(preferencesStringCollector)
    }
}

/**
 * Emits the stored configuration JSON of each snapshot, null while none is stored.
 */
internal class PreferencesStringCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[DataStoreSegmentationStatsRepository.CONFIG_KEY])
    }
}
