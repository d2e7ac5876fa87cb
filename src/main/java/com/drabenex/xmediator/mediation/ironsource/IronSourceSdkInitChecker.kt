/*
 * Records which class first initialized the IronSource SDK and lets only that class pass later
 * checks. A coroutine mutex guards this shared state.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object IronSourceSdkInitChecker {
    private var initializationClass: Class<*>? = null
    private val mutex = Mutex()

    // The first class to initialize the SDK owns it; any other class gets a re-initialization error.
    suspend fun checkInit(clazz: Class<*>): Either<AdapterLoadError.ReInitialization, Unit> {
        // The lock turns the null check and the assignment into one step, so two concurrent first
        // callers cannot both claim ownership.
        mutex.withLock {
            if (initializationClass == null) {
                initializationClass = clazz
                return success(Unit)
            } else {
                // Compared by class identity, so the owning class succeeds on every repeat call.
                if (initializationClass != clazz) {
                    return error(AdapterLoadError.ReInitialization)
                } else {
                    return success(Unit)
                }
            }
        }
    }
}
