/*
 * Sets up two preference DataStores on Context, each in its own file, and an object that returns
 * the main one for an Application. Both are declared at top level through the preferencesDataStore
 * delegate, so each file name gets one store per process. If a file cannot be read because it is
 * corrupted, its handler logs the error under the InitLog tag and swaps in empty preferences, so
 * reads go on but every stored value is lost.
 */
package com.drabenex.xmediator.core.di

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Each store needs its own file name, because DataStore does not allow two active instances on the
 * same file.
 */
private const val XMEDIATOR_DATASTORE = "xmediator_datastore"
private const val WATERFALL_DATASTORE = "xmediator_waterfall_datastore"

// Preference DataStores; a corrupted file is logged and replaced with empty preferences.
internal val Context.xMediatorDataStore: DataStore<Preferences>
        by preferencesDataStore(
            name = XMEDIATOR_DATASTORE,
            corruptionHandler = ReplaceFileCorruptionHandler { corruptException ->
                XMediatorLogger.error(
                    InitLog.TAG
                ) { "Preference $XMEDIATOR_DATASTORE corrupted, replace with empty preferences. Error: ${corruptException.message}" }
                // Returning empty preferences replaces the broken file, so afterwards every key
                // that was stored in it reads as absent.
                emptyPreferences()
            }
        )

/**
 * Kept in a separate file from the main store, so corruption in one file wipes only that file's
 * preferences.
 */
internal val Context.waterfallDataStore: DataStore<Preferences>
        by preferencesDataStore(
            name = WATERFALL_DATASTORE,
            corruptionHandler = ReplaceFileCorruptionHandler { corruptException ->
                XMediatorLogger.error(
                    InitLog.TAG
                ) { "Preference $WATERFALL_DATASTORE corrupted, replace with empty preferences. Error: ${corruptException.message}" }
                emptyPreferences()
            }
        )

/**
 * Provides the XMediator preferences [DataStore].
 */
internal object DataStoreProvider {
    /**
     * The XMediator preferences DataStore.
     */
    fun getXMediatorDataStore(application: Application): DataStore<Preferences> =
        application.xMediatorDataStore
}
