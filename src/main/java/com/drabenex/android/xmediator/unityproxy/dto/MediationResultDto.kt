/*
 * Flattens a MediationResult into one NetworkInitResultDto per network for the bridge, keeping the
 * network order.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult

/**
 * One result per network, in the order of the MediationResult.
 */
class MediationResultDto(val networks: Array<NetworkInitResultDto>)

/**
 * A Success gives isSuccess true and a null error; a Failure gives isSuccess false and its error
 * converted by toInstanceErrorDto.
 */
internal fun MediationResult.toMediationResultDto(): MediationResultDto = MediationResultDto(
    networks.map { network ->
        when (network) {
            is NetworkInitResult.Success -> NetworkInitResultDto(isSuccess = true, name = network.name, error = null)
            is NetworkInitResult.Failure -> NetworkInitResultDto(isSuccess = false, name = network.name, error = network.error.toInstanceErrorDto())
        }
    }.toTypedArray()
)
