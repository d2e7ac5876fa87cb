package com.drabenex.xmediator.consent.domain

/**
 * Decodes one consent string and answers per id from the last decode.
 */
interface ConsentDecoder {
    /**
     * A null string clears what was decoded before.
     */
    fun decodeConsentString(string: String?)

    /**
     * Null when nothing decoded answers for the id.
     */
    fun isIdConsented(id: Int): Boolean?
}
