/*
 * Sealed show-failure type with a single case, ShowFailed, code 1. It folds alias parameters into
 * adapterCode and errorName, keeping the first non-null value in each.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError(
    val code: Int,
    val message: String,
) {

    class ShowFailed(
        adapterCode: Int? = null,
        errorName: String? = null,
        code: Int? = null,
        errorCode: Int? = null,
        errorMessage: String? = null,
        adapterReason: String? = null,
    ) : AdapterShowError(1, "ShowFailed") {
        val adapterCode: Int? = adapterCode ?: code ?: errorCode
        /**
         * For example, errorMessage "x" with adapterReason "y" gives errorName "x".
         */
        val errorName: String? = errorName ?: errorMessage ?: adapterReason

        override fun toString(): String {
            return "ShowFailed(adapterCode=$adapterCode, errorName=$errorName)"
        }
    }
}
