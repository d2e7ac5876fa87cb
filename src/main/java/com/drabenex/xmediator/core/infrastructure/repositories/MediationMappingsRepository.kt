/*
 * Persists the mediation network mappings as one JSON string in a preferences DataStore and reads
 * them back. saveMappings serializes a reduced form of each mapping with Gson and writes it under
 * mappingsKey. loadMappings passes the DataStore stream and this repository to MappingsFlow and
 * takes its first value.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.consent.infrastructure.format
import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping
import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull

internal class MediationMappingsRepository(
    private val dataStore: DataStore<Preferences>,
    internal val gson: Gson
) {
    internal val mappingsKey = stringPreferencesKey("mediation_network_mappings")

    suspend fun saveMappings(mappings: Map<String, MediationNetworkMapping>) {
        try {
            // Only name and networks are written, through
            // MediationNetworkMappingSerializable, so other fields of the domain mapping are not
            // kept.
            val json = gson.toJson(mappings.mapValues { (_, mapping) ->
                MediationNetworkMappingSerializable(mapping.name, mapping.networks)
            })
            // DataStore edit runs as a single transaction, and the new JSON replaces whatever
            // string was stored under the key before.
            dataStore.edit { preferences -> preferences[mappingsKey] = json }

            XMediatorLogger.debug(InitLog.TAG) {
                format("Saved mediation names mappings to datastore. Content json is: ", json)
            }
        } catch (e: Throwable) {
            // Any failure while serializing or writing is only logged, so callers are never told
            // that the save failed.
            XMediatorLogger.warning(InitLog.TAG) { "Failed to save mediation names mappings: $e" }
        }
    }

    /**
     * When the flow completes without a value, or its first value is null, an empty map is
     * returned.
     */
    suspend fun loadMappings(): Map<String, MediationNetworkMapping> =
        MappingsFlow(dataStore.data, this).firstOrNull() ?: emptyMap()
}
