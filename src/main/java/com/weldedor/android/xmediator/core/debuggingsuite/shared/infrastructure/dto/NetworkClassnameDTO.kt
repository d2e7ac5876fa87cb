/*
 * Parses a network's id and adapter class names from JSON and wraps them, unchanged, as domain
 * adapter information.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation

data class NetworkClassnameDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("adapter_classnames")
    val adapterClassnames: List<String>
) {

    fun toAdapterInformation() = AdapterInformation(id, adapterClassnames)
}
