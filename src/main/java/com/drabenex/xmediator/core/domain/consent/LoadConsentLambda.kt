/*
 * A suspending function object that fetches consent from the given repository and stores the
 * result in its currentInformation.
 */
package com.drabenex.xmediator.core.domain.consent

import kotlinx.coroutines.CoroutineScope

internal class LoadConsentLambda(
    private val consentManager: DataStoreConsentRepository
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        consentManager.currentInformation = consentManager.fetch()
    }
}
