/*
 * Holds four nullable consent values with value semantics: equals compares every field, hashCode
 * folds the same fields in the same order, and toString prints them all.
 */
package com.drabenex.xmediator.core.domain.consent

@Suppress("unused")
internal class CmpConsent(
    val gdprApplies: Int?,
    val tcString: String?,
    val usPrivacyString: String?,
    val acString: String?
) {

    override fun toString(): String =
        "CMPConsent(gdprApplies=$gdprApplies, " +
            "tcString=$tcString, " +
            "usPrivacyString=$usPrivacyString, " +
            "acString=$acString" +
            ')'

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CmpConsent) return false
        if (gdprApplies != other.gdprApplies) return false
        if (tcString != other.tcString) return false
        if (usPrivacyString != other.usPrivacyString) return false
        if (acString != other.acString) return false
        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0 and gdprApplies serves as its own hash, so with gdprApplies = 1 and
        // the rest null the result is 1·31·31·31 = 29791.
        var result = gdprApplies ?: 0
        result = 31 * result + (tcString?.hashCode() ?: 0)
        result = 31 * result + (usPrivacyString?.hashCode() ?: 0)
        result = 31 * result + (acString?.hashCode() ?: 0)
        return result
    }
}
