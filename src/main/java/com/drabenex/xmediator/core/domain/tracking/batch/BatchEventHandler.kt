/*
 * Single-method hook that takes a request match status with its payload; BatchSender implements it
 * to queue events.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus

internal fun interface BatchEventHandler {

    fun handle(event: RequestMatchStatus, payload: NotificationPayload)
}
