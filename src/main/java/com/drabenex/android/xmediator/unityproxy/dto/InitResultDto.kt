/*
 * Flattens the core InitResult into an integer-coded DTO where success carries a session id and
 * errors carry their message.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitResult

data class InitResultDto(
    val result: Int,
    val sessionId: String?,
    val message: String?,
) {

    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_REQUEST_FAILED = 1
        const val RESULT_RE_INIT = 2
    }
}

/**
 * Error results copy errorCode straight into result rather than mapping it to a RESULT_ constant.
 */
internal fun InitResult.toInitResultDto(): InitResultDto = when (this) {
    is InitResult.Success -> InitResultDto(InitResultDto.RESULT_SUCCESS, sessionId, null)
    is InitResult.Error -> InitResultDto(errorCode, null, message)
}
