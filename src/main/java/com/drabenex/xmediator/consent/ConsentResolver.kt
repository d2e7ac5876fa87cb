/*
 * Builds the consent pipeline: an IO-dispatched coroutine scope, a DefaultConsentReader over
 * shared preferences and the TC and AC decoders, then hands the reader a ConsentResolverListener
 * bound to this resolver. The four atomic fields hold the latest consent values. They are read by
 * the getters here and also directly by EnrichedConsentProvider in the same module. The consent
 * checks go to the decoders.
 */
package com.drabenex.xmediator.consent

import android.app.Application
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.consent.domain.ConsentProvider
import com.drabenex.xmediator.consent.domain.ConsentReader
import com.drabenex.xmediator.consent.infrastructure.AcConsentDecoder
import com.drabenex.xmediator.consent.infrastructure.DefaultConsentReader
import com.drabenex.xmediator.consent.infrastructure.TcConsentDecoder
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
class ConsentResolver(application: Application) : ConsentProvider {

    internal val tcString = AtomicReference<String?>(null)
    internal val addtlConsent = AtomicReference<String?>(null)
    /**
     * -1 stands for unknown, the same default the reader uses when the gdprApplies key is absent.
     */
    internal val gdprApplies = AtomicInteger(-1)
    internal val usPrivacyString = AtomicReference<String?>(null)

    internal val consentReader: ConsentReader
    internal val tcConsentDecoder: ConsentDecoder
    internal val acConsentDecoder: ConsentDecoder

    init {
        val coroutineScope = CoroutineScope(CoroutineDispatchers().io)
        val consentReader = DefaultConsentReader(application, coroutineScope)
        val tcConsentDecoder = TcConsentDecoder()
        val acConsentDecoder = AcConsentDecoder()
        this.consentReader = consentReader
        this.tcConsentDecoder = tcConsentDecoder
        this.acConsentDecoder = acConsentDecoder

        val consentResolverListener = ConsentResolverListener(this)
        // The stored values reach this listener through notifyListener directly rather than
        // through the listeners list, so the initial snapshot does not depend on whether the add
        // below has run yet.
        coroutineScope.launch {
            consentReader.readConsentFromSharedPrefs()
            consentReader.notifyListener(consentResolverListener)
        }
        consentReader.listeners.add(consentResolverListener)
    }

    override fun getTcString(): String? = tcString.get()

    override fun getGdprApplies(): Int = gdprApplies.get()

    override fun getUsPrivacyString(): String? = usPrivacyString.get()

    override fun getAddtlConsent(): String? = addtlConsent.get()

    /**
     * Returns null while the decoder holds nothing decoded.
     */
    override fun hasTcConsent(purpose: Int): Boolean? =
        tcConsentDecoder.isIdConsented(purpose)

    override fun hasAcConsent(purpose: Int): Boolean? =
        acConsentDecoder.isIdConsented(purpose)

}
