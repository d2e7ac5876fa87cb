/*
 * Records which object currently holds each instance key, through weak references so a
 * garbage-collected holder no longer blocks the key. markInUse claims a key, and release frees it
 * only for the same holder, so a stale object cannot drop a newer object's claim.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class InUseAdTracker<InstanceAd : Any> {

    private val inUseInstances = ConcurrentHashMap<String, WeakReference<InstanceAd>>()

    fun markInUse(instanceKey: String, instance: InstanceAd): Boolean {
        // A key whose referent was collected counts as free and is overwritten below.
        if (inUseInstances.containsKey(instanceKey) && inUseInstances[instanceKey]?.get() != null) {
            return false
        }
        XMediatorLogger.debug(Category.debugTag) { "MaxPreloadedAd: Instance Key: $instanceKey added in use" }
        inUseInstances[instanceKey] = WeakReference(instance)
        return true
    }

    fun release(instanceKey: String, instance: InstanceAd) {
        // A caller that is not the current holder leaves the entry untouched.
        if (inUseInstances.containsKey(instanceKey) && inUseInstances[instanceKey]?.get() == instance) {
            XMediatorLogger.debug(Category.debugTag) { "MaxPreloadedAd: Instance Key: $instanceKey removed" }
            inUseInstances.remove(instanceKey)
        }
    }
}
