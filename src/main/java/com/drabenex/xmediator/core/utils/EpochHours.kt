package com.drabenex.xmediator.core.utils

/**
 * The hour, counted from the epoch, that lies the given number of hours before now.
 */
internal val getEpochHoursFromNow: (Int) -> Long = { hours -> System.currentTimeMillis() / 3_600_000 - hours }
