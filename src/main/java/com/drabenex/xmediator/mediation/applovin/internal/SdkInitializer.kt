/*
 * Sets up the one shared AppLovin SDK and records how it was set up. validateParams rejects a
 * config whose sdk_key is missing or blank. initializeSdk records the params and the application
 * context, and then starts the SDK. checkInitialized answers either from those recorded params or
 * from the SDK's own flag. initParams and applicationContext change only in initializeSdk, so they
 * are null until it first runs, and each later call overwrites them.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams

/**
 * Starts the one AppLovin SDK instance shared by the AppLovin, MAX and MAX post-bid networks and
 * keeps the parameters it was last started with.
 */
internal object SdkInitializer {

    /**
     * Null until initializeSdk runs. When the user-initialized flag check is disabled,
     * checkInitialized treats a non-null value as "started".
     */
    var initParams: AppLovinInitParams? = null
        private set

    /**
     * The context the SDK was started with; the zone banner builds its view with it.
     */
    var applicationContext: Context? = null
        private set

    /**
     * A missing key, a non-String value and a blank string all give InvalidConfiguration. For
     * example, sdk_key = "  " fails and "abc" passes. No other entry is checked.
     */
    fun validateParams(params: Map<String, Any>): Either<AdapterLoadError, Unit> =
        if ((params["sdk_key"] as? String).isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
        else success(Unit)

    fun logInitParams(params: Map<String, Any>, context: Context, tag: Category) {
        XMediatorLogger.debug(tag) { "Adapter params: $params (context: ${context.javaClass.simpleName})" }
    }

    fun initializeSdk(context: Context, appLovinInitParams: AppLovinInitParams) {
        initParams = appLovinInitParams
        // Keeps the application context rather than the given one, so an Activity passed in is not
        // held by this object.
        applicationContext = context.applicationContext
        val tag = appLovinInitParams.categoryLogging
        val sdk = AppLovinSdk.getInstance(context)
        // The identifier is set before initialize is called. A null userId leaves whatever
        // identifier the settings already had.
        appLovinInitParams.userId?.let { sdk.settings.userIdentifier = it }
        XMediatorLogger.info(tag) { "Initializing AppLovin SDK for ${appLovinInitParams.mediationName}" }
        // Completion is only logged in this callback. initParams is already set above, so
        // checkInitialized with the flag check disabled can report true before this callback has
        // run.
        sdk.initialize(appLovinInitParams.sdkKey, appLovinInitParams.mediationName, appLovinInitParams.versionName) {
            XMediatorLogger.info(tag) { "AppLovin SDK initialized" }
        }
    }

    /**
     * With userSdkInitializedFlagDisabled, true means only that initializeSdk was called here;
     * otherwise the SDK's own isInitialized is asked. Both branches return success, never an
     * error.
     */
    fun checkInitialized(context: Context, appLovinInitParams: AppLovinInitParams): Either<AdapterLoadError, Boolean> =
        if (appLovinInitParams.userSdkInitializedFlagDisabled) success(initParams != null)
        else success(AppLovinSdk.getInstance(context).isInitialized)

    fun setUserId(activity: Activity, userId: String) {
        XMediatorLogger.debug(LogTags.MAX_TAG) { "Setting user id" }
        AppLovinSdk.getInstance(activity).settings.userIdentifier = userId
    }
}
