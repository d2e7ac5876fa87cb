/*
 * Declares how consent information is saved, refreshed and fetched, backed by a preferences
 * DataStore supplied through setDataStore, along with accessors for the economic area and the
 * automation result.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationResult

interface ConsentRepository {

    suspend fun setDataStore(dataStore: DataStore<Preferences>)

    suspend fun save(information: ConsentInformation)

    fun getCmpAutomationResult(): CmpAutomationResult?

    fun getEconomicArea(): EconomicArea?

    suspend fun refresh()

    /**
     * fetch suspends, but getConsentInformation returns without suspending.
     */
    suspend fun fetch(): ConsentInformation

    fun getConsentInformation(): ConsentInformation

    fun setEconomicArea(economicArea: EconomicArea)

    fun setCmpAutomationResult(cmpAutomationResult: CmpAutomationResult?)
}
