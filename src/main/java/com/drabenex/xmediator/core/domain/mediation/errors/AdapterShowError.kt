package com.drabenex.xmediator.core.domain.mediation.errors

internal sealed class AdapterShowError(
    val code: Int,
    val message: String,
) {

    /**
     * Currently the only show error; adapterCode and errorName are both optional and default to
     * null.
     */
    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : AdapterShowError(1, "ShowFailed") {
        override fun toString(): String {
            return "ShowFailed(adapterCode=$adapterCode, errorName=$errorName)"
        }
    }
}
