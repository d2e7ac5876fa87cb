/*
 * Session start record: fixed id and start date, with activeDuration beginning at zero.
 */
package com.drabenex.xmediator.core.domain.initialization.session

class SessionStart(
    val id: String,
    val startDate: Long,
) {
    var activeDuration = 0L
}
