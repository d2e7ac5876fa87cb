package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

/**
 * One entry of the event detail list: a placement's header or one event of its history.
 */
internal sealed class EventDetailUI
