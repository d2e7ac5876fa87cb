/*
 * Stores one string under PreferencesXifaStore's XIFA key in the MutablePreferences it was given.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes XIFA preference value
 */
internal class PreferenceValueWriter(
    private val preferences: MutablePreferences,
    private val value: String
) {

    fun write() {
        preferences[PreferencesXifaStore.xifaKey] = value
    }
}
