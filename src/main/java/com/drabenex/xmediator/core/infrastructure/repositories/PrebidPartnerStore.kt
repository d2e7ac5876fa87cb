/*
 * Keeps the latest saved partner names in memory; the list is empty until setSavedNames is called.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

class PrebidPartnerStore : SavedNameStore {
    private var partners: List<String> = emptyList()

    override fun setSavedNames(partners: ArrayList<String>) {
        this.partners = partners
    }

    override fun getSavedNames(): List<String> = partners
}
