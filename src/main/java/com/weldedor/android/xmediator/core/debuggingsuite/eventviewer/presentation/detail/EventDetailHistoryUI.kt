/*
 * Holds one numbered history entry of an event, with its instance rows, divider visibilities,
 * background and dashed-line flag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import androidx.annotation.DrawableRes

internal data class EventDetailHistoryUI(
    val eventNumber: Int,
    val eventName: String,
    val instancesDetail: List<ViewerEventInstanceUI>,
    val topDividerVisibility: Int,
    @DrawableRes val backgroundResId: Int,
    val showDashedLine: Boolean,
    val bottomDividerVisibility: Int,
) : EventDetailUI()
