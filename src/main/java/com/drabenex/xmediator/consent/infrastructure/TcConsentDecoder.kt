/*
 * Holds the decoded form of the latest TC string, produced with the IAB TCF library's
 * TCString.decode, and answers vendor consent checks against its vendor consent list. Decode and
 * lookup failures are logged, not thrown.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.TAG
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.iabtcf.decoder.TCString
import com.iabtcf.exceptions.TCStringDecodeException

internal class TcConsentDecoder : ConsentDecoder {

    var tcString: TCString? = null

    /**
     * Null when nothing is decoded or when the vendor lookup raises TCStringDecodeException.
     */
    override fun isIdConsented(id: Int) = try {
        tcString?.vendorConsent?.contains(id)
    } catch (e: TCStringDecodeException) {
        XMediatorLogger.error(Category.TAG) { vendorErrorMessage(e) }
        null
    }

    override fun decodeConsentString(string: String?) {
        if (string == null) {
            tcString = null
            return
        }
        try {
            tcString = TCString.decode(string)
        } catch (e: Throwable) {
            XMediatorLogger.error(Category.TAG) { decodeErrorMessage(e, string) }
        }
    }

    private fun vendorErrorMessage(e: TCStringDecodeException) = "Error getting vendor id consent status ${e.message}"

    private fun decodeErrorMessage(e: Throwable, string: String?) = "Error decoding TCF consent with error ${e.message} and consent $string"
}
