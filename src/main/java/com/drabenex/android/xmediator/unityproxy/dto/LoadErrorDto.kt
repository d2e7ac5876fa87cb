package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadError

/**
 * errorType holds one of the ERROR_ constants; a failed request's http error is in the message.
 */
data class LoadErrorDto(
    val errorType: Int,
    val message: String,
) {
    companion object {
        const val ERROR_ALREADY_USED = 0
        const val ERROR_NO_FILL = 1
        const val ERROR_REQUEST_FAILED = 2
    }
}

/**
 * The when has no else, so each new LoadError case must be given its own ERROR_ value before this
 * compiles. The message is passed on unchanged.
 */
internal fun LoadError.toErrorDto(): LoadErrorDto = when (this) {
    LoadError.AlreadyUsed -> LoadErrorDto(LoadErrorDto.ERROR_ALREADY_USED, message)
    LoadError.NoFill -> LoadErrorDto(LoadErrorDto.ERROR_NO_FILL, message)
    is LoadError.RequestFailed -> LoadErrorDto(LoadErrorDto.ERROR_REQUEST_FAILED, message)
}
