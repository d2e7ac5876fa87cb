/*
 * Lists failure reasons as a sealed hierarchy in which every case supplies a readable message, and
 * the base toString returns that message. Most cases are fixed singletons. InvalidConfiguration,
 * LoadFailed and Skipped carry data and build their message from it each time it is read.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class InstanceError {
    public object InitTimeout : InstanceError() {
        override val message: String = "Init timeout."
    }

    public class InvalidConfiguration(public val key: String) : InstanceError() {
        override val message: String get() = "Invalid or missing configuration param: '$key'."
    }

    public object InvalidClassname : InstanceError() {
        override val message: String = "Invalid classname."
    }

    public object InitializationFailed : InstanceError() {
        override val message: String = "Initialization failed."
    }

    public object ReinitializationUnsupported : InstanceError() {
        override val message: String = "Reinitialization unsupported."
    }

    public data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : InstanceError() {
        override val message: String
            get() = buildString {
                append("Load failed.")

                if (adapterCode != null) {
                    append(" Adapter code $adapterCode.")
                }

                if (errorName != null) {
                    append(" Adapter error name $errorName.")
                }

                if (reason != null) {
                    append(" Reason: $reason.")
                }
            }
    }

    public object Unexpected : InstanceError() {
        override val message: String = "Unexpected error."
    }

    public object UnsupportedType : InstanceError() {
        override val message: String = "Unsupported ad type."
    }

    public object Timeout : InstanceError() {
        override val message: String = "Load timeout."
    }

    public data class Skipped(val reason: String) : InstanceError() {
        override val message: String get() = "Skipped $reason."
    }

    public abstract val message: String

    /**
     * The objects and InvalidConfiguration print their message. LoadFailed and Skipped still get
     * the generated data-class toString, because this override is not final.
     */
    public override fun toString(): String {
        return message
    }
}
