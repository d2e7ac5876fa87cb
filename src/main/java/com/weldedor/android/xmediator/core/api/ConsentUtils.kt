/*
 * Exposes the consent provider's values as Java static methods. Missing consent strings become an
 * empty string, while the yes/no checks stay nullable so an unknown answer remains null.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.consent.EnrichedConsentProvider
import com.drabenex.xmediator.core.di.DependencyContainer

object ConsentUtils {

    /**
     * Read once, when the object is first initialized.
     */
    private val consent: EnrichedConsentProvider =
        DependencyContainer.consentSdk

    @JvmStatic
    fun getTcString(): String = consent.getTcString().orEmpty()

    @JvmStatic
    fun hasTcConsent(vendorId: Int): Boolean? = consent.hasTcConsent(vendorId)

    @JvmStatic
    fun getAcString(): String = consent.getAddtlConsent().orEmpty()

    @JvmStatic
    fun hasAcConsent(vendorId: Int): Boolean? = consent.hasAcConsent(vendorId)

    @JvmStatic
    fun getUsPrivacyString(): String = consent.getUsPrivacyString().orEmpty()

    @JvmStatic
    fun getGdprApplies(): Int = consent.getGdprApplies()
}
