package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.NetworkRepository

/**
 * The partners of the last successful SDK initialization.
 */
internal typealias X3MNetworkRepository = NetworkRepository
