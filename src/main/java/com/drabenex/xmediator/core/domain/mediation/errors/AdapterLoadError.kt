/*
 * Sealed set of adapter load failures, each carrying a numeric code and a name, and the name is
 * what toString returns. Timeout and InitTimeout share code 2. RequestFailed accepts many alias
 * parameters and folds them into three fields, keeping the first non-null value in each group.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError(
    val code: Int,
    val message: String,
) {

    object InitTimeout : AdapterLoadError(2, "InitTimeout")

    object Initialization : AdapterLoadError(3, "Initialization")

    object InvalidClassname : AdapterLoadError(5, "InvalidClassname")

    object InvalidConfiguration : AdapterLoadError(4, "InvalidConfiguration")

    object ReInitialization : AdapterLoadError(6, "ReInitialization")

    class RequestFailed(
        adapterCode: Int? = null,
        errorName: String? = null,
        reason: String? = null,
        code: Int? = null,
        errorCode: Int? = null,
        error: Int? = null,
        message: String? = null,
        errorMessage: String? = null,
        description: String? = null,
        adapterReason: String? = null,
        mediatedNetworkErrorMessage: String? = null,
    ) : AdapterLoadError(1, "RequestFailed") {
        /**
         * Priority follows parameter order: RequestFailed(code = 3, errorCode = 7) gives
         * adapterCode 3, and if every alias is null the field is null.
         */
        val adapterCode: Int? = adapterCode ?: code ?: errorCode ?: error
        val errorName: String? = errorName ?: message ?: errorMessage ?: description
        val reason: String? = reason ?: adapterReason ?: mediatedNetworkErrorMessage

        /**
         * A string here becomes errorName, not adapterCode, which stays null.
         */
        constructor(adapterCode: String) : this(errorName = adapterCode)

        override fun toString(): String {
            // Here $message is the inherited "RequestFailed", because constructor parameters are
            // not visible inside member functions.
            return "$message {adapterCode: $adapterCode, errorName: $errorName, reason: $reason}"
        }
    }

    object Timeout : AdapterLoadError(2, "Timeout")

    object UnsupportedType : AdapterLoadError(7, "UnsupportedType")

    /**
     * Unlike the other singletons, each Skipped instance carries its own reason.
     */
    class Skipped(val reason: String) : AdapterLoadError(8, "Skipped")

    object Unexpected : AdapterLoadError(9, "Unexpected")

    override fun toString(): String {
        return message
    }
}
