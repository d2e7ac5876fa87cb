package com.drabenex.xmediator.consent.domain

/**
 * The IAB values a CMP stored on the device; -1 for gdprApplies and null for the strings mean not
 * set, and a null consent answer means it cannot be decided.
 */
interface ConsentProvider {
    fun getTcString(): String?
    fun getGdprApplies(): Int
    fun getUsPrivacyString(): String?
    fun getAddtlConsent(): String?
    fun hasTcConsent(purpose: Int): Boolean?
    fun hasAcConsent(purpose: Int): Boolean?
}
