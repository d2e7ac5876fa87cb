/*
 * Initializes the LevelPlay SDK once per app key and bridges its callback-based startup into a
 * suspending call that yields an Either result. Raw params are parsed first, then the IronSource
 * init check runs, toggles are read, and debug logging, consent metadata, impression handling and
 * the test suite are set up before the SDK starts. Startup suspends in wrapCallback until the
 * LevelPlay listener resumes the continuation with success or an initialization error. The shared
 * lastAppKey is written only on a successful init and is what isInitialized compares against.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.Consent
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.drabenex.xmediator.mediation.levelplay.utils.AdapterDisabler
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.logger.b
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

internal object LevelPlayInitializer {
    /**
     * Null until an init succeeds; holds the app key of the last successful init so a later
     * request with another key can be rejected.
     */
    internal var lastAppKey: String? = null
    fun isInitialized(
        initParams: LevelPlayInitParams
    ): Either<AdapterLoadError, Boolean> {
        val lastAppKey = lastAppKey
        // With lastAppKey "A" and params for key "B" this returns ReInitialization; with "A" it
        // returns success(true); with nothing stored it returns success(false).
        if (lastAppKey != null && lastAppKey != initParams.appKey) return error(
            AdapterLoadError.ReInitialization
        )
        return success(lastAppKey != null)
    }

    /**
     * A parse failure from createFrom is returned as is and the SDK is never touched.
     */
    suspend fun initialize(
        params: Map<String, Any>,
        activity: WeakReference<Activity>,
        applicationContext: Context
    ) = when (val result = LevelPlayInitParams.createFrom(params)) {
        is Either.Error -> error(result.error)
        is Either.Success -> initLevelPlay(
            result.value,
            activity,
            applicationContext
        )
    }

    fun updateUserId(userId: String) {
        XMediatorLogger.debug(debugCategory) { "Updating user id to: $userId" }
        // The id is pushed to both LevelPlay and IronSource.
        LevelPlay.setDynamicUserId(userId)
        IronSource.setUserId(userId)
    }

    private suspend fun initLevelPlay(
        initParams: LevelPlayInitParams,
        activity: WeakReference<Activity>,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> {
        // Runs before any SDK setup, so a failed check returns its error with no side effects.
        when (val checkInit = IronSourceSdkInitChecker.checkInit(javaClass)) {
            is Either.Error -> return error(checkInit.error)
            is Either.Success -> Unit
        }

        XMediatorLogger.info(debugCategory) { "Initializing SDK with params: $initParams" }

        // Toggles must be read before enableDebugLogs and setTestSuite, which both read
        // LevelPlayToggles.
        LevelPlayToggles.readFrom(initParams, applicationContext)

        enableDebugLogs(initParams)
        // Consent metadata is applied before LevelPlay.init.
        setupConsentBeforeInit(initParams.consent)
        LevelPlayImpressionDataHandler.register()
        setTestSuite(applicationContext)

        return when (val result = initializeLevelPlaySdk(
            coroutineContext,
            applicationContext,
            initParams,
            activity
        )) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                // User custom properties are applied only after the SDK reports success.
                LevelPlaySegmentSetter.configure(initParams.userCustomProperties)
                success(result.value)
            }
        }
    }

    private suspend fun initializeLevelPlaySdk(
        coroutineContext: CoroutineContext,
        applicationContext: Context,
        initParams: LevelPlayInitParams,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = wrapCallback(coroutineContext) { safeContinuation ->
        disableAdapters(initParams)
        // Falls back to the application context when the activity has already been collected.
        initializeSdk(
            activity.get() ?: applicationContext,
            initParams.appKey,
            initParams.userId,
            safeContinuation
        )
    }

    private fun initializeSdk(
        context: Context,
        appKey: String,
        userId: String?,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        val builder = LevelPlayInitRequest.Builder(appKey)
        if (userId != null) {
            // The user id is set as the dynamic id and also attached to the init request.
            LevelPlay.setDynamicUserId(userId)
            builder.withUserId(userId)
        }

        LevelPlay.init(context, builder.build(), object : LevelPlayInitListener {
            override fun onInitFailed(initError: LevelPlayInitError) {
                XMediatorLogger.error(Category.levelPlay) { "LevelPlay SDK failed to initialize: $initError" }
                // Whatever LevelPlay reports, the caller only gets the generic Initialization
                // error; details go to the log.
                safeContinuation.resume(error(AdapterLoadError.Initialization))
            }

            override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                // Recorded only here, so a failed init leaves isInitialized returning its previous
                // answer.
                lastAppKey = appKey
                XMediatorLogger.info(Category.levelPlay) { "LevelPlay SDK initialized" }
                safeContinuation.resume(success(Unit))
            }
        })
    }

    private fun enableDebugLogs(initParams: LevelPlayInitParams) {
        // The verbose param and the toggle are independent: verbose turns on adapter debug, the
        // toggle forwards SDK log lines.
        if (initParams.verbose) LevelPlay.setAdaptersDebug(true)
        if (LevelPlayToggles.enableDebugLogs) {
            IronSourceLoggerManager.getLogger().addLogger(b({ tag, message, level ->
                XMediatorLogger.info(Category.levelPlay) { "tag: ${tag.name} - msg: $message" }
                // Each SDK message goes to XMediatorLogger and to Logcat under the SDK tag's name.
                Log.d(tag.name, message)
            }, 0))
        }
    }

    private fun setTestSuite(applicationContext: Context) {
        // Without the integration test suite toggle neither the validation nor the metadata is
        // set.
        if (LevelPlayToggles.enableIntegrationTestSuite) {
            LevelPlay.validateIntegration(applicationContext)
            LevelPlay.setMetaData("is_test_suite", "enable")
        }
    }

    private fun setupConsentBeforeInit(consent: Consent) {
        updateWithConsentResolver()
        setDoNotSell(consent.doNotSell)
        setIsChildDirected(consent.isChildDirected)
    }

    /**
     * Reapplies the consent resolver and child-directed flag.
     */
    internal fun setupConsentAfterInit(consent: Consent) {
        updateWithConsentResolver()
        setIsChildDirected(consent.isChildDirected)
    }

    private fun setHasUserConsent(hasUserConsent: Boolean?) {
        // A null value leaves the SDK consent untouched.
        hasUserConsent?.let { LevelPlay.setConsent(it) }
    }

    private fun setDoNotSell(doNotSell: Boolean?) {
        // A null doNotSell sets no metadata; true writes "true", false writes "false".
        doNotSell?.let { LevelPlay.setMetaData("do_not_sell", if (it) "true" else "false") }
    }

    private fun setIsChildDirected(isChildDirected: Boolean?) {
        isChildDirected?.let {
            LevelPlay.setMetaData("is_child_directed", if (it) "true" else "false")
            // The same child-directed value is also written as the device id opt-out flag.
            LevelPlay.setMetaData("is_deviceid_optout", if (it) "true" else "false")
        }
    }

    private fun updateWithConsentResolver() {
        val str = StringBuilder("Setting setHasUserConsent of vendorId:")
        // When acVendorId is null no consent is set and only the message prefix is logged.
        Consent.acVendorId?.let { vendorId ->
            str.append(" $vendorId")
            val hasAcConsent = ConsentUtils.hasAcConsent(vendorId)
            str.append(" with value: $hasAcConsent")
            setHasUserConsent(hasAcConsent)
        }
        XMediatorLogger.debug(Category.ironSource) { str.toString() }
    }


    private fun disableAdapters(params: LevelPlayInitParams) {
        val adaptersDisabled = params.adaptersDisabled
        // Adapters are disabled only when the params allow it and a list is present, and this runs
        // inside wrapCallback just before LevelPlay.init.
        if (params.adaptersCanBeDisabled && adaptersDisabled != null) {
            XMediatorLogger.debug(Category.levelPlay) { "disabling adapters: $adaptersDisabled" }
            AdapterDisabler.disableAdapters(adaptersDisabled)
        }
    }
}
