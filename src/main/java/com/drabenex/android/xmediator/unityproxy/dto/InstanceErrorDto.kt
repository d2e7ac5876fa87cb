/*
 * Maps each core InstanceError variant to an InstanceErrorDto with an integer errorType. Variants
 * carrying data fill their matching optional fields: adapter code, name and reason for load
 * failures, the key for invalid configuration, and the reason for skips. All others carry only the
 * message via a shared helper.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError

data class InstanceErrorDto(
    val errorType: Int,
    val message: String,
    val adapterErrorCode: Int?,
    val adapterErrorName: String?,
    val adapterErrorReason: String?,
    val invalidConfigurationKey: String?,
    val skippedReason: String?,
) {

    /**
     * errorType codes, one per InstanceError variant handled below.
     */
    companion object {
        const val ERROR_LOAD_FAILED = 0
        const val ERROR_INIT_TIMEOUT = 1
        const val ERROR_TIMEOUT = 2
        const val ERROR_INITIALIZATION_FAILED = 3
        const val ERROR_INVALID_CLASSNAME = 4
        const val ERROR_INVALID_CONFIGURATION = 5
        const val ERROR_REINITIALIZATION_UNSUPPORTED = 6
        const val ERROR_UNSUPPORTED_TYPE = 7
        const val ERROR_SKIPPED = 8
        const val ERROR_UNEXPECTED = 9
    }
}

/**
 * As an expression with no else, this when must stay exhaustive, so a new InstanceError subtype
 * has to be mapped here.
 */
internal fun InstanceError.toInstanceErrorDto(): InstanceErrorDto = when (this) {
    is InstanceError.LoadFailed -> InstanceErrorDto(
        InstanceErrorDto.ERROR_LOAD_FAILED, message, adapterCode, errorName, reason, null, null
    )
    // Object cases match without is and carry no extra data.
    InstanceError.InitTimeout -> instanceErrorDto(InstanceErrorDto.ERROR_INIT_TIMEOUT)
    InstanceError.Timeout -> instanceErrorDto(InstanceErrorDto.ERROR_TIMEOUT)
    InstanceError.InitializationFailed -> instanceErrorDto(InstanceErrorDto.ERROR_INITIALIZATION_FAILED)
    InstanceError.InvalidClassname -> instanceErrorDto(InstanceErrorDto.ERROR_INVALID_CLASSNAME)
    is InstanceError.InvalidConfiguration -> InstanceErrorDto(
        InstanceErrorDto.ERROR_INVALID_CONFIGURATION, message, null, null, null, key, null
    )
    InstanceError.ReinitializationUnsupported -> instanceErrorDto(InstanceErrorDto.ERROR_REINITIALIZATION_UNSUPPORTED)
    InstanceError.UnsupportedType -> instanceErrorDto(InstanceErrorDto.ERROR_UNSUPPORTED_TYPE)
    is InstanceError.Skipped -> InstanceErrorDto(InstanceErrorDto.ERROR_SKIPPED, message, null, null, null, null, reason)
    InstanceError.Unexpected -> instanceErrorDto(InstanceErrorDto.ERROR_UNEXPECTED)
}

/**
 * Fills only type and message; all five optional fields are null.
 */
private fun InstanceError.instanceErrorDto(errorType: Int) = InstanceErrorDto(errorType, message, null, null, null, null, null)
