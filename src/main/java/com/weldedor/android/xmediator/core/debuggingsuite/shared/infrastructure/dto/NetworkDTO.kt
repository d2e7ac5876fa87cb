/*
 * Parses network display data and nullable vendor ids, and converts an id-keyed map of them into
 * domain networks.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network

data class NetworkDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("ac_vendor_id")
    val acVendorId: Int?,
    @SerializedName("tcf_vendor_id")
    val tcfVendorId: Int?,
    @SerializedName("sdks_classnames")
    val sdksClassnames: List<String>
)

/**
 * Each key becomes the network id, order follows map iteration, and SDK class names are left out.
 */
internal fun Map<String, NetworkDTO>.toNetworks(): List<Network> = map { (id, network) ->
    Network(id, network.name, network.imageUrl, network.acVendorId, network.tcfVendorId)
}
