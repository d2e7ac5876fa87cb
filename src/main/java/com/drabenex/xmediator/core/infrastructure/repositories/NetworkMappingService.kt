package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping

/**
 * Keeps the mediation name mappings the init reply sends: in memory for lookups and in the
 * DataStore so the next run starts with them.
 */
internal class NetworkMappingService(private val repository: MediationMappingsRepository) {

    /**
     * Clears memory before storage, so lookups miss at once, even while the save is still
     * suspended.
     */
    suspend fun reset() {
        NetworkMappingStore.networkMappings = emptyMap()
        repository.saveMappings(emptyMap())
    }

    /**
     * Merges the given mappings into the stored ones; an entry with the same key is replaced.
     */
    suspend fun cacheMapping(mappings: Map<String, MediationNetworkMapping>) {
        // Starts from the stored mappings, not the in-memory copy, so entries saved by an earlier
        // run survive the merge.
        val merged = repository.loadMappings() + mappings
        NetworkMappingStore.networkMappings = merged
        repository.saveMappings(merged)
    }

    /**
     * A name with no mapping gets one that maps no network.
     */
    fun getStoredNetworkMapping(name: String): MediationNetworkMapping =
        NetworkMappingStore.networkMappings[name] ?: MediationNetworkMapping(name, emptyMap())
}
