/*
 * Decides whether two BidInfo entries are the same instance, comparing id plus lifecycle under
 * instance caching, else configuration id alone.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * The origin's lifecycleId wins; currentLifecycleId applies only when origin or its lifecycleId is
 * null.
 */
internal fun BidInfo.toInstanceKey(currentLifecycleId: String) =
    WaterfallInstanceKey(
        id = configuration.id,
        lifecycleId = origin?.lifecycleId ?: currentLifecycleId
    )

internal fun BidInfo.isSameInstance(other: BidInfo?, lifecycleId: String): Boolean {
    if (XMediatorToggles.isInstanceCachingEnabled()) {
        // A null other yields false, since a String key never equals null.
        return toInstanceKey(lifecycleId).key == other?.toInstanceKey(lifecycleId)?.key
    } else {
        return configuration.id == other?.configuration?.id
    }
}
