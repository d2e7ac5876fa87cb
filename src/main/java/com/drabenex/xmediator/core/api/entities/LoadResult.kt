/*
 * Collects the per-instance outcomes of one waterfall run.
 */
package com.drabenex.xmediator.core.api.entities

data class LoadResult(
    val waterfallId: String,
    val instances: List<InstanceResult>,
    val lifecycleId: String,
    val extras: Map<String, Any>
) {
    /**
     * Computed once when the result is built, so it is true when any instance is a Success.
     */
    val isSuccessful: Boolean = successResultOrNull() != null
    /**
     * If several instances succeeded, the first in list order is returned.
     */
    fun successResultOrNull(): InstanceResult.Success? = instances.filterIsInstance<InstanceResult.Success>().firstOrNull()
}
