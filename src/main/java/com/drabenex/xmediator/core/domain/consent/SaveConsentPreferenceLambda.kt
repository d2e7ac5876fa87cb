/*
 * A suspending preferences edit that sets the isChildDirectedKey entry to true, overwriting any
 * value already stored.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveConsentPreferenceLambda : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[DataStoreConsentRepository.isChildDirectedKey] = true
    }
}
