/*
 * Keeps consent information in memory and persists only the child-directed flag in a preferences
 * DataStore: a true flag is written under one key, and a false flag deletes that key. fetch merges
 * the last saved information with the stored flag and caches the result, which
 * getConsentInformation returns without suspending. The store may be attached after save, so
 * setDataStore replays the pending flag. Economic area and CMP automation result are plain
 * in-memory values.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationResult
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class DataStoreConsentRepository(
    coroutineDispatchers: CoroutineDispatchers = CoroutineDispatchers()
) : ConsentRepository {

    companion object {
        /**
         * Only true is ever written under this key; false is expressed by removing it, so a read
         * yields true or null.
         */
        internal val isChildDirectedKey = booleanPreferencesKey("consent_information_is_child_directed")
        fun describeInformation(it: ConsentInformation) = "Consent: $it"
    }

    private var cmpConsent: CmpAutomationResult? = null
    private var rawInformation: ConsentInformation? = null
    internal var currentInformation: ConsentInformation? = null
    private var economicArea: EconomicArea? = null
    private var dataStore: DataStore<Preferences>? = null

    init {
        // Runs fetch once on the io dispatcher at construction; with no DataStore attached yet,
        // the stored flag reads as null.
        CoroutineScope(coroutineDispatchers.io).launch {
            fetch()
        }
    }

    override suspend fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // Edits made by save while dataStore was still null were skipped, so the saved flag is
        // applied here once the store exists.
        rawInformation?.run {
            when (isChildDirected) {
                true -> this@DataStoreConsentRepository.dataStore?.edit { it[isChildDirectedKey] = true }
                false -> refresh()
                null -> Unit
            }
        }
    }

    override suspend fun save(information: ConsentInformation) {
        XMediatorLogger.info(Category.initialization) { describeInformation(information) }
        rawInformation = information
        // A null flag leaves the stored value as it is.
        information.isChildDirected?.also {
            when (it) {
                true -> dataStore?.edit { it[isChildDirectedKey] = true }
                false -> refresh()
            }
        }

        // For example, saving information whose isChildDirected is null while the store holds true
        // yields currentInformation with isChildDirected true.
        currentInformation = fetch()
    }

    override fun getCmpAutomationResult(): CmpAutomationResult? = cmpConsent

    override fun getEconomicArea(): EconomicArea? = economicArea

    override suspend fun refresh() {
        dataStore?.edit { it.remove(isChildDirectedKey) }
    }

    override suspend fun fetch(): ConsentInformation {
        if (!XMediatorToggles.isConsentInformationEnabled) {
            return ConsentInformation()
        }

        // The store is read before rawInformation: a save() made while this read is suspended is
        // then not overwritten with what was there before it.
        val storedChildDirected = dataStore?.data?.map { preferences -> preferences[isChildDirectedKey] }?.firstOrNull()
        // An explicit flag in the saved information takes precedence over the stored one.
        if (rawInformation != null && rawInformation!!.isChildDirected != null) {
            currentInformation = rawInformation
            return currentInformation!!
        }
        // Without a child-directed flag of its own, the value stored in the data store is used
        rawInformation?.let {
            currentInformation = ConsentInformation(
                hasUserConsent = it.hasUserConsent,
                doNotSell = it.doNotSell,
                isChildDirected = storedChildDirected
            )
            // The merged result replaces rawInformation, so later fetches return it through the
            // explicit-flag branch.
            rawInformation = currentInformation
            return currentInformation!!
        }
        // Nothing has been saved yet, so the result carries only the stored flag, with the other
        // fields left to the constructor's defaults.
        currentInformation = ConsentInformation(
            isChildDirected = storedChildDirected
        )
        rawInformation = currentInformation

        return currentInformation!!
    }

    override fun getConsentInformation(): ConsentInformation = currentInformation ?: ConsentInformation()

    override fun setEconomicArea(economicArea: EconomicArea) {
        this.economicArea = economicArea
    }

    override fun setCmpAutomationResult(cmpAutomationResult: CmpAutomationResult?) {
        cmpConsent = cmpAutomationResult
    }
}
