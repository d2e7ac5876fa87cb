/*
 * Parses a mediator from JSON and converts it into a domain mediator whose adapter statuses all
 * start as unknown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon

data class MediatorDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("networks")
    val networkClassnames: List<NetworkClassnameDTO>
) {

    /**
     * The icon is always NONE here, unlike A/B groups, which resolve icons by name. Each listed
     * network yields one Unknown status carrying its id, so two networks give two statuses.
     */
    fun toMediator() = Mediator(
        id,
        name,
        MediatorIcon.NONE,
        AdapterStatus.Unknown(id),
        networkClassnames.map { AdapterStatus.Unknown(it.id) },
        null
    )
}

internal fun List<MediatorDTO>.toMediators(): List<Mediator> = map { it.toMediator() }
