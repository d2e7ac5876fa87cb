/*
 * Persists the waterfall circuit breaker's error count and its opened-at time as two DataStore
 * preferences, read and written through suspend calls.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallActions
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.first

internal class DataStoreWaterfallActions(
    private val dataStore: DataStore<Preferences>,
) : WaterfallActions {
    private val errorCountKey = intPreferencesKey("circuit_breaker_error_count")
    private val openedAtKey = longPreferencesKey("circuit_breaker_opened_at")

    /**
     * A count that was never stored reads as 0.
     */
    override suspend fun getErrorCount(): Int = dataStore.data.first()[errorCountKey] ?: 0

    override suspend fun setErrorCount(count: Int) {
        dataStore.edit { it[errorCountKey] = count }
    }

    /**
     * Null means no open time is stored, either because it was never set or because
     * setOpenedAt(null) removed it.
     */
    override suspend fun getOpenedAt(): Long? = dataStore.data.first()[openedAtKey]

    override suspend fun setOpenedAt(timestamp: Long?) {
        // Null removes the key instead of storing a value, so getOpenedAt returns null afterwards.
        dataStore.edit { if (timestamp == null) it.remove(openedAtKey) else it[openedAtKey] = timestamp }
    }

    override suspend fun clean() {
        XMediatorLogger.debug(WaterfallCacheLogCategory.TAG) { "Cleaning the waterfall circuit state" }
        // clear() drops every preference in this DataStore, not only the two keys above.
        dataStore.edit { it.clear() }
    }
}
