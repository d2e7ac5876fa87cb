/*
 * Turns the mediation list into report rows, one per mediation, each with its networks sorted by
 * name. Network ids from all mediations are gathered and deduplicated, so the network repository
 * is queried only once, and every mediation's networks are matched against that single result.
 * Private helpers build the version labels: they render only successful adapter statuses and give
 * an empty string for any other status.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger

internal class GetMediationsInfo(
    private val mediationService: MediationService,
    private val networkRepository: NetworkRepository,
) {
    suspend fun execute(): List<MediationInfoUI> {
        val mediationList = mediationService.getList()
        val adapterStatusList = mediationList.flatMap { it.networks }
        // If two mediations share a network id, that id is requested only once.
        val networkIds = adapterStatusList.map { it.id }.distinct()
        val networkList = networkRepository.listById(networkIds)

        return mediationList.map { mediation ->
            val hasDebugger = mediation.debugger == MediatorDebugger.X3M
            // Inside the networks map below, the name adapterStatus refers to each network's
            // status and shadows this mediation-level value.
            val adapterStatus = mediation.adapterStatus

            val networkInfoList = mediation.networks.map { adapterStatus ->
                val network = networkList.first { it.id == adapterStatus.id }
                NetworkInfoUI(
                    name = network.name,
                    missingAdapter = adapterStatus.toMissingAdapter(),
                    sdkVersion = when {
                        // Only mediations whose debugger is X3M show network SDK versions; the
                        // others get null. The mediation row itself always gets a label, which may
                        // be empty.
                        hasDebugger -> adapterStatus.toSdkVersion()
                        else -> null
                    },
                    adapterVersion = adapterStatus.toAdapterVersion(),
                    imageUrl = network.imageUrl,
                )
            }.sortedBy { it.name }

            MediationInfoUI(
                name = mediation.name,
                sdkVersion = adapterStatus.toSdkVersion(),
                adapterVersion = adapterStatus.toAdapterVersion(),
                missingAdapter = adapterStatus.toMissingAdapter(),
                icon = mediation.icon,
                networks = networkInfoList,
                debugger = mediation.debugger,
            )
        }
    }
}

private fun AdapterStatus.toMissingAdapter(): Boolean {
    return this is AdapterStatus.MissingAdapter
}

/**
 * A Successful status with sdkVersion x yields "SDK x"; any other status yields an empty string.
 */
private fun AdapterStatus.toSdkVersion(): String {
    return when (this) {
        is AdapterStatus.Successful -> "SDK $sdkVersion"
        else -> ""
    }
}

private fun AdapterStatus.toAdapterVersion(): String {
    return when (this) {
        is AdapterStatus.Successful -> "ADAPTER $adapterVersion"
        else -> ""
    }
}
