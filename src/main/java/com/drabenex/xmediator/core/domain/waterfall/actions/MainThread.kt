/*
 * Holds the adapter-loader log category and a helper that queues work on the main looper, never
 * running it inline.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.utils.logging.Category

internal val TAG = Category("ADAPTER-LOADER")

internal fun runOnMainThread(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post { action() }
}
