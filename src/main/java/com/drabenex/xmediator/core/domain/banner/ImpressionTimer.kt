package com.drabenex.xmediator.core.domain.banner

/**
 * Time counted towards an impression result, in steps of increment milliseconds.
 */
internal class ImpressionTimer(
    val threshold: Long,
    val increment: Long,
) {
    /**
     * A mutable field with no synchronization; it starts at 0.
     */
    var elapsed: Long = 0
}
