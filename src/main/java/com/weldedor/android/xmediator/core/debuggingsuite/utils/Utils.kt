package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import com.drabenex.xmediator.core.R
import com.google.gson.GsonBuilder
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Density-independent pixels to pixels of the current display.
 */
internal fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * A new pretty-printing Gson is built on every call.
 */
internal fun Any.toJsonString(): String = GsonBuilder().setPrettyPrinting().create().toJson(this)

/**
 * Opens the system share sheet with the message as plain text.
 */
internal fun Context.share(title: String, message: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, message)
    }
    // Wrapping in a chooser makes the user pick an app each time, with the title shown.
    startActivity(Intent.createChooser(intent, title))
}

internal fun LoomitToolbar.Buttons.addShareButton(action: () -> Unit) {
    button {
        id = R.id.button_share
        icon = R.drawable.com_weldedor_drawable_share
        contentDescription = R.string.com_weldedor_string_share
        this.action = action
    }
}

/**
 * Emits at once and then once per period, until the collector is cancelled.
 */
internal fun tickerFlow(period: Duration): Flow<Unit> = flow {
    // The delay follows each emit, and emit waits for the collector, so a slow collector stretches
    // the period.
    while (true) {
        emit(Unit)
        delay(period)
    }
}
