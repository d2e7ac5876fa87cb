/*
 * Converts a core LoadResult into an InstanceDto array, one entry per instance result. Each result
 * variant chooses its code and supplies only its own fields, and a shared builder copies id, name,
 * classname and ecpm from InstanceInformation. JvmName fixes the class name Java sees.
 */
@file:JvmName("InstanceDtoKt")

package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * The array keeps the order of instances; an empty list yields an empty array.
 */
internal fun LoadResult.toInstancesDtoArray(): Array<InstanceDto> {
    return instances.map { instanceResult ->
        instanceResult.toInstanceDto()
    }.toTypedArray()
}
/**
 * Latency is truncated to whole milliseconds, unused instances get no latency, and only success
 * carries mediation and adNetwork.
 */
private fun InstanceResult.toInstanceDto(): InstanceDto = when (this) {
    is InstanceResult.Failure -> buildInstanceDto(
        result = InstanceDto.RESULT_FAILURE,
        information = information,
        latency = latencyInMillis.inWholeMilliseconds,
        mediation = null,
        error = error.toInstanceErrorDto()
    )
    is InstanceResult.Success -> buildInstanceDto(
        result = InstanceDto.RESULT_SUCCESS,
        information = information,
        successEcpm = ecpm,
        latency = latencyInMillis.inWholeMilliseconds,
        creativeId = creativeId,
        subNetworkName = subNetworkName,
        mediation = mediation,
        adNetwork = adNetwork,
    )
    is InstanceResult.Unused -> buildInstanceDto(
        result = InstanceDto.RESULT_UNUSED,
        information = information,
        mediation = null,
    )
}

/**
 * mediation has no default, so each caller must state it, even as null.
 */
private fun buildInstanceDto(
    result: Int,
    information: InstanceInformation,
    successEcpm: Float? = null,
    latency: Long? = null,
    creativeId: String? = null,
    subNetworkName: String? = null,
    mediation: String?,
    adNetwork: String? = null,
    error: InstanceErrorDto? = null,
): InstanceDto {
    return InstanceDto(
        result = result,
        id = information.id,
        name = information.name,
        classname = information.classname,
        informationEcpm = information.ecpm,
        successEcpm = successEcpm,
        latency = latency,
        creativeId = creativeId,
        subNetworkName = subNetworkName,
        mediation = mediation,
        adNetwork = adNetwork,
        error = error,
    )
}
