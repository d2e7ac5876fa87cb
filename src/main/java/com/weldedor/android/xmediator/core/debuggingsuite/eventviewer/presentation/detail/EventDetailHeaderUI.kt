/*
 * Holds the display data for an event detail header: identifiers, icon, placement, timestamp,
 * status chip text, style and background, and optional mediation and ad network names with
 * visibilities.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes

internal data class EventDetailHeaderUI(
    val uuid: String?,
    val lifecycleId: String?,
    @DrawableRes val iconResId: Int,
    val placementId: String,
    val timestamp: Long,
    @StringRes val chipText: Int,
    @StyleRes val chipTextStyle: Int,
    val mediationName: String?,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
    @DrawableRes val chipBackground: Int,
) : EventDetailUI()
