/*
 * Keeps a persistent random identifier under the xifa preference key. Reads go through StringFlow.
 * flushTrackingState creates and saves a new value only when that read yields null. flushTracking
 * deletes the key, so the following read produces a different identifier.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.tracking.TrackingFlushHandler
import java.util.UUID
import kotlinx.coroutines.flow.firstOrNull

internal class PreferencesXifaStore(private val dataStore: DataStore<Preferences>) :
    TrackingFlushHandler {

    internal companion object {
        val xifaKey = stringPreferencesKey("xifa")
        /**
         * The default generator used by flushTrackingState. Each call yields a new random version
         * 4 UUID string.
         */
        val uuidGenerator = UuidGenerator { generateUuid() }
        fun generateUuid(): String = UUID.randomUUID().toString()
    }

    fun interface UuidGenerator {
        fun generate(): String
    }

    // Returns the stored identifier, generating and persisting a new one on first use.
    override suspend fun flushTrackingState(): String =
        StringFlow(dataStore.data).firstOrNull() ?: uuidGenerator
            .generate()
            .let { xifaValue ->
                dataStore.edit { preferences -> preferences[xifaKey] = xifaValue }
                // The value is returned only after the edit has finished, so it is already
                // persisted when the caller receives it.
                xifaValue
            }

    override suspend fun flushTracking() {
        // Removing the key makes the next flushTrackingState read null and generate a fresh
        // identifier.
        dataStore.edit { preferences -> preferences.remove(xifaKey) }
    }
}
