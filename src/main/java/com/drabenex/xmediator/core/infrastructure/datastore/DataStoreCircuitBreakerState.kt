/*
 * Keeps the whole remote config as one JSON string preference and derives the circuit breaker
 * configuration from it on every read. save replaces the stored string. getConfiguration and
 * isEnabled block the caller while they read and parse that string again each time.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.initialization.CircuitBreakerState
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Stores the remote config as JSON; the configuration is its "circuit_breaker" entry, if any.
 */
internal class DataStoreCircuitBreakerState(
    private val dataStore: DataStore<Preferences>,
    private val gson: Gson = Gson(),
) : CircuitBreakerState {
    private val remoteConfigKey = stringPreferencesKey("x3m_remote_config")

    /**
     * Yields null when nothing is stored or when the stored object has no circuit_breaker key;
     * malformed stored JSON makes Gson throw.
     */
    override fun getConfiguration(): CircuitBreakerConfigurationDTO? =
        runBlocking { dataStore.data.first()[remoteConfigKey] }
            ?.let { gson.fromJson(it, JsonObject::class.java).get("circuit_breaker") }
            ?.let { gson.fromJson(it, CircuitBreakerConfigurationDTO::class.java) }

    /**
     * True exactly when a circuit_breaker entry parses to a configuration; each call costs a full
     * blocking read and parse.
     */
    override fun isEnabled(): Boolean = getConfiguration() != null

    override suspend fun save(remoteConfig: Map<String, Any>) {
        XMediatorLogger.debug(RemoteConfigLogCategory.TAG) { "Remote config saved: $remoteConfig" }
        // Overwrites the previous config completely, so keys absent from the new map are gone
        // afterwards.
        dataStore.edit { preferences -> preferences[remoteConfigKey] = gson.toJson(remoteConfig) }
    }
}
