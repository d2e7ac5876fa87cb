/*
 * Flat DTO for one mediation instance's load outcome; fields that outcome does not produce stay
 * null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class InstanceDto(
    val result: Int,
    val id: String,
    val name: String,
    val classname: String,
    val informationEcpm: Float,
    val successEcpm: Float?,
    val latency: Long?,
    val creativeId: String?,
    val subNetworkName: String?,
    val mediation: String?,
    val adNetwork: String?,
    val error: InstanceErrorDto?,
) {

    /**
     * Result codes; failure is negative, unlike success and unused.
     */
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_UNUSED = 1
        const val RESULT_FAILURE = -1
    }
}
