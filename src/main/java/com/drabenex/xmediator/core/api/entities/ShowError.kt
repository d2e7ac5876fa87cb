/*
 * Gives the reason an ad could not be shown. Fixed-message singletons cover the simple states,
 * while ShowFailed builds its message from optional adapter details.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {
    abstract val message: String

    data class ShowFailed(val adapterCode: Int? = null, val errorName: String? = null) : ShowError() {
        override val message: String
            get() {
                // For example, adapterCode 3 with no errorName gives "Show failed. Adapter code
                // 3."; with both null, only "Show failed." remains.
                val message = StringBuilder("Show failed.")
                if (adapterCode != null) {
                    message.append(" Adapter code $adapterCode.")
                }
                if (errorName != null) {
                    message.append(" Adapter error name $errorName.")
                }
                return message.toString()
            }
    }

    object NotRequested : ShowError() {
        override val message: String
            get() = "Not requested."
    }

    object Loading : ShowError() {
        override val message: String
            get() = "Is loading."
    }

    object AlreadyUsed : ShowError() {
        override val message: String
            get() = "Already used."
    }

    object NoLongerAvailable : ShowError() {
        override val message: String
            get() = "No longer available."
    }

    /**
     * The singletons print their message. ShowFailed is a data class, so it generates its own
     * toString because this override is not final.
     */
    override fun toString(): String {
        return message
    }
}
