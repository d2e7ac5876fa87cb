/*
 * Bundles a list of EventDetailUI items into one value compared by content.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

internal data class EventDetailsUI(val detailEvents: List<EventDetailUI>)
