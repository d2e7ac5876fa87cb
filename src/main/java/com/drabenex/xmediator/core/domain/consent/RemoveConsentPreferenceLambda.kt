/*
 * A suspending preferences edit that removes only the isChildDirectedKey entry and leaves other
 * keys as they are.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.preferences.core.MutablePreferences

internal class RemoveConsentPreferenceLambda : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.remove(DataStoreConsentRepository.isChildDirectedKey)
    }
}
