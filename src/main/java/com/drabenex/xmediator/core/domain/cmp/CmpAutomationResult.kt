package com.drabenex.xmediator.core.domain.cmp

/**
 * What the CMP automation at init came to; sent as the init request's cmp_result.
 */
data class CmpAutomationResult(
    val initializationStatus: Status,
    val providerName: String?,
    val providerVersion: String?,
    val canRequestAds: Boolean?,
) {
    /**
     * Each status carries a fixed numeric code; PROVIDER_NOT_FOUND is used when the registry has
     * none.
     */
    enum class Status(val code: Int) {
        SUCCESS(0),
        FAILED(1),
        PROVIDER_NOT_FOUND(2),
    }
}
