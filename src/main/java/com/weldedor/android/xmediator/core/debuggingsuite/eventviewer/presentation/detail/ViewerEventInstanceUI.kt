/*
 * Builds the display row for one timed adapter load result. A fill shows its instance id and
 * mapped network name. An error shows the mapping's own name, plus a network name only for X3M
 * instances. Each visibility flag is View.VISIBLE when its text is non-empty and View.GONE
 * otherwise. Status text and colour come from the extension functions on the load result; latency
 * and eCPM are turned into strings here.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import androidx.annotation.ColorRes
import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import java.util.Locale

internal data class ViewerEventInstanceUI(
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String,
    val adNetworkNameVisibility: Int,
    val imageName: String,
    val statusText: String,
    @ColorRes val statusColor: Int,
    val latencyText: String,
    val ecpm: String,
) {
    companion object {
        fun from(
            instanceResult: AdapterLoadResult2.Timed,
            mapping: MediationNetworkMapping,
        ): ViewerEventInstanceUI {
            // The when must be exhaustive, so AdapterInfo and AdapterError are the only Timed
            // cases; Unused results never reach this builder.
            val (instanceName: String?, networkInstanceName: String?) = when (instanceResult) {
                is AdapterLoadResult2.AdapterInfo -> {
                    instanceResult.information.id to instanceResult.mappedNetworkName()
                }

                is AdapterLoadResult2.AdapterError -> {
                    // Only X3M instances show an ad network name, resolved through the mapping when possible
                    val networkInstanceName = if (instanceResult.information.mediationKey == MediationKey.X3M) {
                        // The lookup key is the instance's raw name, which is also the fallback
                        // when the mapping has no entry for it.
                        mapping.networks[instanceResult.information.name] ?: instanceResult.information.name
                    } else {
                        null
                    }
                    mapping.name to networkInstanceName
                }
            }
            // Null names become empty strings, so the matching view is hidden instead of showing
            // "null".
            val mediationName = instanceName ?: ""
            val adNetworkName = networkInstanceName ?: ""
            val instanceInfo = instanceResult.information

            return ViewerEventInstanceUI(
                mediationName = mediationName,
                mediationNameVisibility = if (mediationName.isNotEmpty()) View.VISIBLE else View.GONE,
                adNetworkName = adNetworkName,
                adNetworkNameVisibility = if (!networkInstanceName.isNullOrEmpty()) View.VISIBLE else View.GONE,
                imageName = instanceInfo.name,
                statusText = instanceResult.toStatusText(),
                statusColor = instanceResult.toStatusColor(),
                latencyText = instanceResult.latency.toString(),
                ecpm = String.format(Locale.ENGLISH, "%3.2f", instanceInfo.ecpm),
            )
        }
    }
}
