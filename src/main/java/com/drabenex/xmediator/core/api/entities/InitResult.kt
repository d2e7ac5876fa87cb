/*
 * Models the outcome of initialization as a closed hierarchy: either a Success carrying a session
 * id, or one of two Error singletons with a fixed code and message.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class InitResult {
    /**
     * Each error is an object, so callers can match cases exhaustively with when; RequestFailed
     * has code 1 and ReInit has code 2.
     */
    public sealed class Error : InitResult() {
        public abstract val errorCode: Int
        public abstract val message: String

        public object RequestFailed : Error() {
            override val errorCode: Int get() = 1
            override val message: String get() = "Initialization request failed."
        }

        public object ReInit : Error() {
            override val errorCode: Int get() = 2
            override val message: String get() = "SDK already initialized."
        }
    }

    public data class Success(val sessionId: String) : InitResult()
}
