/*
 * Parses an additional-consent string of the form version~ids. It keeps the version part and, for
 * versions "1" and "2", the dot-separated id list that isIdConsented searches.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.TAG
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AcConsentDecoder : ConsentDecoder {

    var consentString: String? = null

    private var consentIds: List<String>? = null

    override fun decodeConsentString(string: String?) {
        if (string == null) {
            consentString = null
            consentIds = null
            return
        }

        string.split("~").run {
            if (isNotEmpty()) {
                consentString = get(0)
                if ((consentString == "1" || consentString == "2") && (count() > 1)) {
                    // Example: "2~1.35.41" stores "2" and the ids "1", "35" and "41".
                    consentIds = get(1).split(".")
                }
            } else {
                XMediatorLogger.error(Category.TAG) { decodeErrorMessage(string) }
            }
        }
    }

    /**
     * Null when no ids are held. Ids are compared as text, so 35 matches "35" but not "035".
     */
    override fun isIdConsented(id: Int) = consentIds?.contains(id.toString())

    private fun decodeErrorMessage(string: String?) = "Error decoding AC consent: $string"
}
