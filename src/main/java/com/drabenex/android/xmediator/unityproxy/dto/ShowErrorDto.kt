/*
 * Turns each ShowError case into a flat ShowErrorDto with an integer errorType, the case's message
 * and optional adapter details. The integer codes let a receiver tell the cases apart without the
 * ShowError type.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * errorType holds one of the ERROR_ constants; the adapter fields are set only for a failed show.
 */
data class ShowErrorDto(
    val errorType: Int,
    val message: String,
    val adapterCode: Int?,
    val errorName: String?,
) {
    /**
     * Each code pairs with exactly one ShowError case in toDto, so changing a value changes what
     * every converted error carries.
     */
    companion object {
        const val ERROR_SHOW_FAILED = 0
        const val ERROR_NOT_REQUESTED = 1
        const val ERROR_LOADING = 2
        const val ERROR_ALREADY_USED = 3
        const val ERROR_NO_LONGER_AVAILABLE = 4
    }
}

/**
 * Exhaustive over ShowError: only ShowFailed carries adapterCode and errorName, and every object
 * case passes nulls with its own message.
 */
internal fun ShowError.toDto(): ShowErrorDto = when (this) {
    is ShowError.ShowFailed -> ShowErrorDto(ShowErrorDto.ERROR_SHOW_FAILED, message, adapterCode, errorName)
    ShowError.NotRequested -> ShowErrorDto(ShowErrorDto.ERROR_NOT_REQUESTED, message, null, null)
    ShowError.Loading -> ShowErrorDto(ShowErrorDto.ERROR_LOADING, message, null, null)
    ShowError.AlreadyUsed -> ShowErrorDto(ShowErrorDto.ERROR_ALREADY_USED, message, null, null)
    ShowError.NoLongerAvailable -> ShowErrorDto(ShowErrorDto.ERROR_NO_LONGER_AVAILABLE, message, null, null)
}
