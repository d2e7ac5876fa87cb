/*
 * Flattens a prebid outcome into plain fields, with result holding a numeric status code.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class PrebidResultDto(
    val result: Int,
    val bidderName: String,
    val bidId: String,
    val latency: Long,
    val extras: Map<String, Any?>,
    val bidEcpm: Float?,
    val error: InstanceErrorDto?
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_FAILURE = -1
    }
}
