/*
 * Describes a network by id, name, image URL and two nullable vendor ids.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class Network(
    val id: String,
    val name: String,
    val imageUrl: String,
    val acVendorId: Int?,
    val tcfVendorId: Int?,
)
