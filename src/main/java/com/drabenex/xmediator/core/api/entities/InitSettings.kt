/*
 * Collects optional init options through a chained Builder and produces an immutable InitSettings.
 * The setters only record values. build takes whatever is set at that moment, leaving unset object
 * fields null and turning unset flags into false.
 */
package com.drabenex.xmediator.core.api.entities

public class InitSettings internal constructor(
    public val userProperties: UserProperties? = null,
    public val consentInformation: ConsentInformation? = null,
    public val placementIds: Set<String>? = null,
    public val clientVersion: String? = null,
    public val test: Boolean = false,
    public val verbose: Boolean = false,
) {

    public class Builder {
        private var userProperties: UserProperties? = null
        private var consentInformation: ConsentInformation? = null
        private var placementIds: Set<String>? = null
        private var clientVersion: String? = null
        /**
         * The flags start as null rather than false so that build can apply its own default;
         * explicitly setting false gives the same result.
         */
        private var test: Boolean? = null
        private var verbose: Boolean? = null

        public fun setUserProperties(userProperties: UserProperties): Builder {
            // apply runs with this builder as receiver and its result is discarded, so this line
            // is a plain assignment, the same as in setVerbose.
            apply { this.userProperties = userProperties }
            return this
        }

        public fun setPlacementIds(placementIds: Set<String>): Builder {
            apply { this.placementIds = placementIds }
            return this
        }

        public fun setVerbose(verbose: Boolean): Builder {
            this.verbose = verbose
            return this
        }

        public fun setTest(test: Boolean): Builder {
            this.test = test
            return this
        }

        public fun setClientVersion(clientVersion: String): Builder {
            apply { this.clientVersion = clientVersion }
            return this
        }

        public fun setConsentInformation(consentInformation: ConsentInformation): Builder {
            apply { this.consentInformation = consentInformation }
            return this
        }

        /**
         * Each call creates a new InitSettings, so the builder can be reused or changed later
         * without affecting settings that were already built.
         */
        public fun build(): InitSettings {
            return InitSettings(
                userProperties = userProperties,
                consentInformation = consentInformation,
                placementIds = placementIds,
                clientVersion = clientVersion,
                test = test ?: false,
                verbose = verbose ?: false,
            )
        }
    }
}
