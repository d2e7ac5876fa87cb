package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.di.DIComponent

private val Category.Companion.xMediatorAdsInit: Category
    get() = Category("XMediatorAds")

/**
 * XMediatorAds is the entry point of the XMediator SDK.
 * Use it for initializing the XMediator SDK, setting user properties
 * and retrieving the ad formats supported by the SDK.
 */
object XMediatorAds {

    /**
     * Initializes xMediator SDK.
     *
     * An [activity] is required as execution context.
     * A valid [appKey] must be provided.
     *
     * The [initCallback] is invoked as soon as the init operation finished.
     *
     * @param activity the context in which the SDK is started
     * @param appKey the xMediator app key
     * @param initSettings the initialization settings, required for advanced use cases
     * @param initCallback the callback to be invoked after initialization finished
     */
    @JvmStatic
    @JvmOverloads
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (result: InitResult) -> Unit
    ) {
        // DI must be started before initialize, because the lazy ad-format properties below
        // resolve through DIComponent and would otherwise find no test or verbose setting applied.
        DIComponent.startWith(
            test = initSettings.test,
            verbose = initSettings.verbose,
        )
        // The SDK result is routed through onInitResult so the completion is logged before the
        // caller's callback runs.
        XMediatorSdk.initialize(activity, appKey, initSettings, { result ->
            onInitResult(initCallback, initSettings, result)
        })
        // This log is written after initialize returns, so it may appear after the init-finished
        // log if initialization completes synchronously.
        XMediatorLogger.info(Category.xMediatorAdsInit) { startWithLogMessage(initSettings) }
    }

    /**
     * Launches the debugging panel.
     *
     * @param context the context in which the Debug Panel is launched
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        XMediatorSdk.openDebuggingSuite(context = context)
    }

    /**
     * Gets or sets the [UserProperties] passed to the SDK.
     */
    var userProperties: UserProperties
        /**
         * Reading user properties is logged on every access, unlike the consent getter, which logs
         * nothing.
         */
        @JvmStatic get() = run {
            XMediatorLogger.info(Category.xMediatorAdsInit) { userPropertiesLogMessage() }
            XMediatorSdk.userProperties
        }
        @JvmStatic set(value) = run {
            XMediatorLogger.info(Category.xMediatorAdsInit) { setUserPropertiesLogMessage() }
            XMediatorSdk.setUserProperties(value)
        }

    /**
     * Gets or sets the [ConsentInformation] passed to the SDK.
     */
    var consentInformation: ConsentInformation
        @JvmStatic get() = XMediatorSdk.getConsentInformation()
        @JvmStatic set(value) = run {
            XMediatorLogger.info(Category.xMediatorAdsInit) { setConsentLogMessage() }
            XMediatorSdk.setConsentInformation(value)
        }

    /**
     * Lazily resolved once on first access and cached for the life of the process; reading it
     * before startWith resolves through DIComponent before it has been started.
     */
    @JvmStatic
    @get:JvmName("getCMPProvider")
    val cmpProvider: CMPProviderService by lazy { resolveCmpProvider() }

    private fun resolveCmpProvider() = DIComponent.provideCMPProviderService()

    /**
     * Each ad-format accessor is lazy, so the same instance is returned on every call after the
     * first.
     */
    @JvmStatic
    val interstitial: InterstitialAds by lazy { resolveInterstitialAds() }

    private fun resolveInterstitialAds() = DIComponent.provideInterstitialAds()

    @JvmStatic
    val rewarded: RewardedAds by lazy { resolveRewardedAds() }

    private fun resolveRewardedAds() = DIComponent.provideRewardedAds()

    @JvmStatic
    val appOpen: AppOpenAds by lazy { resolveAppOpenAds() }

    private fun resolveAppOpenAds() = DIComponent.provideAppOpenAds()

    @JvmStatic
    val banner: BannerAds by lazy { resolveBannerAds() }

    private fun resolveBannerAds() = DIComponent.provideBannerAds()

    /**
     * The JVM getter is renamed so Java callers use eventTracker() instead of getEventTracker().
     */
    @JvmStatic
    @get:JvmName("eventTracker")
    val eventTracker: EventTracker by lazy { resolveEventTracker() }

    private fun resolveEventTracker() = DIComponent.provideEventTracker()

    private fun onInitResult(
        initCallback: (result: InitResult) -> Unit,
        initSettings: InitSettings,
        result: InitResult
    ) {
        XMediatorLogger.info(Category.xMediatorAdsInit) { initFinishedLogMessage(initSettings) }
        // The caller's callback runs only after the finish log, receiving the SDK result
        // unchanged.
        initCallback(result)
    }

    private fun startWithLogMessage(initSettings: InitSettings): String =
        "Called #startWith, test:${initSettings.test}, verbose: ${initSettings.verbose}"

    private fun initFinishedLogMessage(initSettings: InitSettings): String =
        "Init finished, test:${initSettings.test}, verbose: ${initSettings.verbose}"

    private fun setUserPropertiesLogMessage() = "Called #setUserProperties"

    private fun userPropertiesLogMessage() = "Called #getUserProperties"

    private fun setConsentLogMessage() = "Called #setConsentInformation"
}
