/*
 * Converts a core PrebidResult into a PrebidResultDto, copying shared fields and branching on the
 * two subtypes the exhaustive when covers.
 */
@file:JvmName("PrebidResultDtoKt")

package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.PrebidResult

fun PrebidResult.toPrebidResultDto(): PrebidResultDto = when (this) {
    is PrebidResult.SuccessResult -> {
        // Success keeps its eCPM with no error; latency is a Duration and inWholeMilliseconds
        // truncates, so 1.8 ms becomes 1.
        PrebidResultDto(
            result = PrebidResultDto.RESULT_SUCCESS,
            bidderName = bidderName,
            bidId = bidId,
            latency = latencyInMillis.inWholeMilliseconds,
            extras = extras,
            bidEcpm = bidEcpm,
            error = null,
        )
    }
    is PrebidResult.FailureResult -> {
        // Failure sets eCPM to null and converts its error with toInstanceErrorDto.
        PrebidResultDto(
            result = PrebidResultDto.RESULT_FAILURE,
            bidderName = bidderName,
            bidId = bidId,
            latency = latencyInMillis.inWholeMilliseconds,
            extras = extras,
            bidEcpm = null,
            error = error.toInstanceErrorDto()
        )
    }
}
