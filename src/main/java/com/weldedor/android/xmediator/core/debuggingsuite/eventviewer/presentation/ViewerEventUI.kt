/*
 * Display values for one event, as produced by ViewerEventMapper.toUI for the view model's
 * latestEvents flow; uuid, lifecycleId and adNetworkName may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

data class ViewerEventUI(
    val uuid: String?,
    val lifecycleId: String?,
    val placementId: String,
    val placementIdMaxLines: Int,
    val timestamp: Long,
    val drawableResId: Int,
    val nameResourceId: Int,
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
    val style: Int,
    val chipBackground: Int,
)
