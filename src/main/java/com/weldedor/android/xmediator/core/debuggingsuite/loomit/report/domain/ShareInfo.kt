/*
 * Builds a Gson-serializable snapshot of adapter integration, split into integrated and missing
 * adapters, from either a NetworkInfo result or a plain NetworkStatus list. The constructors are
 * private, so instances come only from the from factories.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

class ShareInfo private constructor(
    @SerializedName("integratedAdapters")
    val integratedAdapters: List<AdapterShareInfo>?,
    @SerializedName("missingIntegration")
    val missingIntegration: List<AdapterShareInfo>?
) {
    class AdapterShareInfo private constructor(
        @SerializedName("partnerName")
        val partnerName: String?,
        @SerializedName("adapterVersion")
        val adapterVersion: String?,
        @SerializedName("sdkVersion")
        val sdkVersion: String?
    ) {
        companion object {

            /**
             * An integrated adapter carries its name plus its adapter and SDK versions.
             */
            fun from(adapter: NetworkStatus.Successful): AdapterShareInfo {
                return AdapterShareInfo(
                    adapter.name,
                    adapter.adapterVersion,
                    adapter.sdkVersion
                )
            }

            /**
             * A missing adapter has no versions, so only the partner name is filled.
             */
            fun from(adapter: NetworkStatus.MissingAdapter): AdapterShareInfo {
                return AdapterShareInfo(
                    adapter.name,
                    null,
                    null
                )
            }
        }
    }

    companion object {

        fun from(networkInfo: NetworkInfo): ShareInfo {
            return if (networkInfo is NetworkInfo.Success) {
                ShareInfo(
                    networkInfo.successAdapters.map { AdapterShareInfo.from(it) },
                    networkInfo.missingAdapters.map { AdapterShareInfo.from(it) }
                )
            } else {
                // Any result other than Success, such as SdkNotInitialized or Failed, sets both
                // lists to null rather than empty, so no data can be told apart from having no
                // adapters.
                ShareInfo(null, null)
            }
        }

        fun from(networkInfo: List<NetworkStatus>): ShareInfo {
            // Statuses of any other NetworkStatus subtype are dropped, and this path always gives
            // non-null lists, empty when nothing matches.
            val successAdapters = networkInfo.filterIsInstance<NetworkStatus.Successful>().map { AdapterShareInfo.from(it) }
            val missingAdapters = networkInfo.filterIsInstance<NetworkStatus.MissingAdapter>().map { AdapterShareInfo.from(it) }

            return ShareInfo(
                successAdapters,
                missingAdapters
            )
        }
    }
}
