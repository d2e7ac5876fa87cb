package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * A network class the core finds by its class name and initializes before any ad is created.
 */
interface InitializableNetwork {

    /**
     * Failure comes back as an AdapterLoadError in the Either, not as a throw.
     */
    suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean>

    /**
     * The activity is held weakly and may be gone; only the application context is sure to be
     * there.
     */
    suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit>
}
