/*
 * Reads the stored mediation name mappings back out of the preferences DataStore. MappingsFlow
 * looks up the repository's mappings key in each snapshot and decodes the JSON there with the
 * repository's Gson. It then copies each decoded entry's name and networks into a domain
 * MediationNetworkMapping.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The stored form of a MediationNetworkMapping.
 */
internal class MediationNetworkMappingSerializable(val name: String, val networks: Map<String, String>)

/**
 * Turns each preferences snapshot into the stored mappings, or null while none are stored.
 */
internal class MappingsFlow(
    private val source: Flow<Preferences>,
    private val repository: MediationMappingsRepository,
) : Flow<Map<String, MediationNetworkMapping>?> {
    /**
     * Emits once for every snapshot the source emits and decodes the JSON again each time; a
     * snapshot that lacks the mappings key emits null, not an empty map.
     */
    override suspend fun collect(collector: FlowCollector<Map<String, MediationNetworkMapping>?>) {
        source.collect { preferences ->
            collector.emit(preferences[repository.mappingsKey]?.let { json ->
                repository.gson.fromJson(json, MediationNetworkMappingTypeToken())
                    .mapValues { (_, mapping) -> MediationNetworkMapping(mapping.name, mapping.networks) }
            })
        }
    }
}
