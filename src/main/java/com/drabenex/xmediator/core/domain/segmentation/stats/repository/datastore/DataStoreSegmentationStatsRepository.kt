/*
 * Persists the segmentation configuration as one JSON string in a Preferences DataStore. Saving
 * wraps the configuration in ConfigurationJson, serialises it with Gson and writes it under
 * CONFIG_KEY. Loading reads that string through PreferencesStringFlow, parses it and converts it
 * back. A missing or unreadable value yields SegmentationSessionConfiguration.DEFAULT.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationStatsRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.segmentationStats
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull

internal class DataStoreSegmentationStatsRepository(
    private val dataStore: DataStore<Preferences>, private val gson: Gson
) : SegmentationStatsRepository {

    companion object {
        /**
         * Shared by save, load and PreferencesStringCollector; renaming it leaves JSON stored
         * under the old key unread, so load returns the default.
         */
        val CONFIG_KEY: Preferences.Key<String> = stringPreferencesKey("x3m_segmentation_session_config")
    }

    override suspend fun loadConfiguration(): SegmentationSessionConfiguration {
        var configuration: SegmentationSessionConfiguration? = null
        // firstOrNull takes only the current snapshot and stops collecting, so loading never waits
        // for later changes; an absent key gives null.
        val json = PreferencesStringFlow(dataStore.data).firstOrNull()
        if (json != null) {
            configuration = try {
                XMediatorLogger.debug(Category.segmentationStats) { "Will save configuration json: $json" }
                gson.fromJson(json, ConfigurationJson::class.java).toConfiguration()
            } catch (e: Exception) {
                // A string Gson cannot parse is logged and treated like an absent one rather than
                // failing the call.
                XMediatorLogger.warning(Category.segmentationStats) { "Could not read configuration: ${e.message}" }
                null
            }
        }
        return configuration ?: SegmentationSessionConfiguration.DEFAULT
    }

    override suspend fun saveConfiguration(configuration: SegmentationSessionConfiguration) {
        dataStore.edit {
            // Serialising happens inside the edit block, so on an exception nothing is written and
            // the earlier value under CONFIG_KEY stays.
            try {
                val json = gson.toJson(
                    ConfigurationJson(
                        configuration.maxRecords,
                        configuration.maxRetentionTimeSeconds,
                        configuration.reportTimeframesSeconds,
                        configuration.intervalUpdateTimeMs
                    )
                )
                it[CONFIG_KEY] = json
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.segmentationStats) { "Could not save configuration: ${e.message}" }
            }
        }
    }

}
