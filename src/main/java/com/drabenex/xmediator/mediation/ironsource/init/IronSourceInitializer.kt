/*
 * Initializes the IronSource SDK from a raw parameter map and remembers which parameters
 * succeeded, so later calls can tell whether the SDK is ready for a given app key. initialize
 * checks that the SDK is present and parses the map into IronSourceInitParams. It then applies
 * toggles, logging and the mediation type, registers the demand-only interstitial and rewarded
 * listeners, and suspends until the SDK's init callback resumes it. Only a successful callback
 * records the parameters in lastInitParams, which isInitialized compares against the app key of
 * each new request.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceRewardedManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.logger.b
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.LogLevel
import kotlin.coroutines.coroutineContext

internal class IronSourceInitializer {

    /**
     * Holds the parameters of the last successful init. It is null until onInitSuccess fires and
     * is left unchanged when init fails.
     */
    var lastInitParams: IronSourceInitParams? = null
        private set

    fun isInitialized(params: Map<String, Any>, context: Context): Either<AdapterLoadError, Boolean> {
        return when (val initParams = IronSourceInitParams.createFrom(context, params)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> isInitializedFor(initParams.value)
        }
    }

    private fun isInitializedFor(params: IronSourceInitParams): Either<AdapterLoadError, Boolean> {
        // A different app key after a successful init is reported as an error rather than false.
        // For example, after init with key A, a query with key B gives ReInitialization, while a
        // query with A gives success(true).
        if (lastInitParams != null && lastInitParams?.appKey != params.appKey) {
            return error(AdapterLoadError.ReInitialization)
        }

        // With no successful init yet, this is success(false).
        return success(lastInitParams != null)
    }

    suspend fun initialize(
        params: Map<String, Any>?,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> {
        // Each stage stops at its first error, so nothing is configured on the SDK unless both the
        // presence check and parameter parsing succeed.
        return when (val initCheck = IronSourceSdkInitChecker.checkInit(this::class.java)) {
            is Either.Error -> error(initCheck.error)
            is Either.Success -> when (val initParams = IronSourceInitParams.createFrom(applicationContext, params)) {
                is Either.Error -> error(initParams.error)
                is Either.Success -> {
                    val safeParams = initParams.value
                    IronSourceToggles.readFrom(safeParams)

                    enableDebugLogs(safeParams)
                    IronSource.setMediationType(safeParams.mediationName)
                    val initRequest =
                        InitRequest.Builder(safeParams.appKey)
                            .withLegacyAdFormats(getLegacyAdFormats())
                            .withLogLevel(getLogLevel(safeParams))
                            .build()
                    // These listeners are set on every initialize call, before the SDK init
                    // request is sent.
                    IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
                    IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)

                    // Suspends the caller until one of the two InitListener callbacks resumes the
                    // continuation. The resumed Either becomes the result of initialize.
                    wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext) { continuation ->
                        IronSourceAds.init(
                            applicationContext,
                            initRequest,
                            object : InitListener {
                                override fun onInitSuccess() {
                                    XMediatorLogger.info(Category.ironSource) { "IronSource SDK init success" }
                                    // The parameters are recorded before resuming, so a caller
                                    // that checks isInitialized right after initialize returns
                                    // sees true.
                                    wasInitializedWith(safeParams)
                                    continuation.resume(success(Unit))
                                }

                                override fun onInitFailed(error: IronSourceError) {
                                    XMediatorLogger.error(Category.ironSource) { "IronSource SDK init failed: $error" }
                                    // The IronSource error is only logged, and callers receive the
                                    // generic Initialization error.
                                    continuation.resume(error(AdapterLoadError.Initialization))
                                }
                            },
                        )
                    }
                }
            }
        }
    }

    private fun getLogLevel(params: IronSourceInitParams): LogLevel =
        if (params.verbose) LogLevel.VERBOSE
        else LogLevel.NONE

    private fun getLegacyAdFormats() =
        listOf(
            IronSourceAds.AdFormat.BANNER,
            IronSourceAds.AdFormat.INTERSTITIAL,
            IronSourceAds.AdFormat.REWARDED
        )

    private fun enableDebugLogs(ironSourceInitParams: IronSourceInitParams) {
        // addLogger is called on every initialize call that has this flag set.
        if (ironSourceInitParams.enableIrsDebugLogs) {
            // Forwards IronSource SDK logs to the XMediator logger and logcat
            IronSourceLoggerManager.getLogger().addLogger(
                b(
                    { tag, s, i ->
                        XMediatorLogger.info(Category.ironSource) { "tag: ${tag.name} - msg: $s" }
                        Log.d(tag.name, s)
                    }, 0)
            )
        }
    }

    /**
     * This is the only writer of lastInitParams, because its setter is private. Being internal, it
     * lets other code in the module mark the SDK as initialized without going through initialize.
     */
    internal fun wasInitializedWith(params: IronSourceInitParams) {
        this.lastInitParams = params
    }
}
