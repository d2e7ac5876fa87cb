/*
 * Persists a test-device flag in a preferences DataStore. trackInitialization writes the flag
 * taken from the given settings, and trackSuspended reads the stored value back.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TrackingEventHandler
import kotlinx.coroutines.flow.firstOrNull

internal class PreferencesTestDeviceStore(private val dataStore: DataStore<Preferences>) :
    TrackingEventHandler {

    internal companion object {
        /**
         * BooleanFlowCollector reads this same key, so renaming it changes both the read and the
         * write paths.
         */
        val testDeviceKey = booleanPreferencesKey("is_test_device")
    }

    /**
     * Reads only the first snapshot. Returns false when the key was never written or the flow
     * completes without emitting.
     */
    override suspend fun trackSuspended(): Boolean = BooleanFlow(dataStore.data)
        .firstOrNull() ?: false

    override suspend fun trackInitialization(settings: TestDeviceSettings) {
        dataStore.edit { preferences ->
            preferences[testDeviceKey] = settings.isTestDevice
        }
    }
}
