/*
 * Single-method handler that receives a match status together with its notification payload and
 * returns Kotlin Unit, so Kotlin lambdas can implement it.
 */
package com.drabenex.xmediator.core.domain.tracking.batch;

import com.drabenex.xmediator.core.domain.tracking.NotificationPayload;
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus;

import kotlin.Unit;

public interface BatchEventHandler {
  Unit handle(RequestMatchStatus paramRequestMatchStatus, NotificationPayload paramNotificationPayload);
}
