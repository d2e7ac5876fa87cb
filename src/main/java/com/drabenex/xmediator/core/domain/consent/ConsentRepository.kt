package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationResult

interface ConsentRepository {

    var economicArea: String?

    val cmpAutomationResult: CmpAutomationResult?

    val consentInformation: ConsentInformation

    suspend fun initialize(dataStore: DataStore<Preferences>)

    /**
     * May return null when no consent information is stored.
     */
    suspend fun fetch(): ConsentInformation?

    suspend fun refresh()

    suspend fun save(consentInformation: ConsentInformation?)

    /**
     * Returns Unit? rather than Unit, so callers can get null back instead of a completed save.
     */
    fun saveCmpAutomationResult(cmpAutomationResult: CmpAutomationResult): Unit?
}
