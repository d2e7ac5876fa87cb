package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object ConsentMapper {

    /**
     * Populates the given map with consent-related values from [consent].
     * Only non-null values are added.
     */
    fun putCmpEnrichedConsent(extras: MutableMap<String, Any?>, consent: CmpEnrichedConsent) {
        // Absent values leave no key at all instead of a null entry, since the map cannot hold
        // null.
        consent.consentInformation.hasUserConsent?.let {
            extras["com_drabenex_xmediator_has_user_consent"] = it
        }
        consent.consentInformation.doNotSell?.let {
            extras["com_drabenex_xmediator_do_not_sell"] = it
        }
        consent.consentInformation.isChildDirected?.let {
            // This key uses a different prefix from the others; consumers must look it up as
            // written.
            extras["com_weldedor_xmediator_is_child_directed"] = it
        }
        consent.economicArea?.let {
            extras["com_drabenex_xmediator_economic_area"] = it.value
        }
    }

    /**
     * Adds every XMediatorToggles toggle whose name starts with "adapter_" to the given map,
     * with the value true.
     */
    fun putAdapterToggles(extras: MutableMap<String, Any?>) {
        // Only the toggle name is passed on; the value is always true, whatever the toggle holds.
        XMediatorToggles.all.filter { it.startsWith("adapter_") }.forEach { key ->
            extras[key] = true
        }
    }
}
