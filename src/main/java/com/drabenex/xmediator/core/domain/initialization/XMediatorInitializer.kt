/*
 * Coordinates SDK start-up: initialize records the app key and wires the activity providers. On
 * the first attempt it then sets up local services, consent, device properties and optional
 * strict-mode detection on an IO coroutine, before handing off to an initializer built by
 * DependencyContainer. Shared InitState flags decide whether a call is refused for a different
 * key, answered from a stored success, only logged while a run is in flight, or treated as a retry
 * that skips the one-time setup. handleInitResult and handleMediationResult record outcomes in
 * InitState before forwarding them, and getState derives the public status from those same fields.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.device_properties.PropertyRegistry
import com.drabenex.android.xmediator.device_properties.domain.DevicePropertyType
import com.drabenex.android.xmediator.device_properties.domain.toKey
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationState
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.domain.strictmode.StrictModeDetector
import com.drabenex.xmediator.core.utils.AdvertisingIdFetcher
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityProvider
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class XMediatorInitializer : Initializer3 {

    /**
     * The status comes only from InitState. Before any attempt it is NOT_ATTEMPTED. Once
     * attempted, a stored success gives INITIALIZED; without one, a non-null initError gives
     * FAILED and a null one gives INITIALIZING.
     */
    override fun getState(): InitializationState = when {
            initState.initAttempted.get() -> when (initState.initResult) {
                null -> if (initState.initError == null) {
                    InitializationState.INITIALIZING
                } else {
                    InitializationState.FAILED
                }

                else -> InitializationState.INITIALIZED
            }

            else -> InitializationState.NOT_ATTEMPTED
        }

    override fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // The activity providers are replaced on every call, including calls that return early
        // below, so the most recent activity is the one used.
        TopActivitiesLifecycleCallbacks.registerWith(activity)
        DependencyContainer.activityProvider = ToggleableActivityProvider(
            DefaultActivityProvider(activity),
            TopActivityProvider()
        )
        val invokeCallback = { result: InitResult -> invokeInitCallback(initCallback, result) }
        // This applies only when a key is already held. A different key is refused with ReInit and
        // leaves state untouched. Example: a first call with key A and a second with key B gives
        // ReInit, and A stays stored.
        if (initState.appKey?.let { it != appKey } == true) {
            XMediatorLogger.warning(Category.initialization) { reinitFailureMessage(appKey) }
            invokeCallback(InitResult.Error.ReInit)
            return
        }
        initState.appKey = appKey
        // getAndSet checks and claims the flag in one atomic step, so only one of several
        // concurrent callers gets past this point.
        if (initState.initStarted.getAndSet(true)) {
            val logInitAgainWarning: () -> Unit = {
                XMediatorLogger.warning(Category.initialization) { concurrentInitMessage() }
            }
            val initSuccess: (InitResult.Success) -> Unit = { concurrentInitSuccess ->
                onInitSuccess(
                    invokeCallback = invokeCallback,
                    initA = this,
                    mediationCallback = mediationCallback,
                    initResult = concurrentInitSuccess
                )
            }
            val callback: () -> Unit = { logInitAgainWarning() }
            // If an earlier run already succeeded, the stored success is replayed to this caller
            // and mediation is notified on the main thread. While a run is still in progress, only
            // a warning is logged and this caller's initCallback is not invoked.
            initState.initResult?.let(initSuccess) ?: callback()
            return
        }

        // initAttempted stays true once set, so the local setup below runs only on the first
        // attempt. Later attempts, which become possible after a failure clears initStarted, go
        // straight to runInitialization.
        if (initState.initAttempted.getAndSet(true)) {
            retryInitialize(activity, initSettings, appKey, invokeCallback, mediationCallback)
        } else {
            DependencyContainer.initializeLocalServices(activity.application)
            // All of this runs off the caller's thread, so initialize returns before any of the
            // setup has happened.
            CoroutineScope(Dispatchers.IO).launch {
                DependencyContainer.consentManager.consentReader.init()
                XMediatorLogger.info(Category.initialization) {
                    runningMessage(
                        appKey,
                        initSettings
                    )
                }
                XMediatorLogger.debug(Category.initialization) { foregroundMessage() }
                // coroutineScope suspends until every child started by the device-properties setup
                // has finished, so those properties are in place before initialization runs.
                coroutineScope {
                    DevicePropertiesSetup(activity, this@XMediatorInitializer)(this)
                }

                if (XMediatorToggles.detectStrictModeViolationsEnabled) {
                    StrictModeDetector.detect()
                }

                // CMP is started only when consent information is present and automation is
                // enabled on it.
                initSettings.consentInformation?.let { consentInfo ->
                    if (consentInfo.isCMPAutomationEnabled) {
                        DependencyContainer.cmpService.initCmp(
                            WeakReference(activity),
                            activity.application,
                            initSettings.consentInformation
                        )
                    }
                }
                // Runs last so that consent, device properties and CMP setup all come before the
                // delegated initialization.
                runInitialization(
                    activity,
                    initSettings,
                    invokeCallback,
                    mediationCallback
                )
            }
        }
    }

    /**
     * Skips local services, consent, device properties and CMP setup, because the first attempt
     * has already performed them.
     */
    private fun retryInitialize(
        activity: Activity,
        settings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        XMediatorLogger.info(Category.initialization) {
            retryMessage(
                appKey,
                settings
            )
        }
        CoroutineScope(Dispatchers.IO).launch {
            runInitialization(activity, settings, initCallback, mediationCallback)
        }
    }

    private fun runInitialization(
        activity: Activity,
        settings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // A fresh initializer is created for every attempt, configured by the test and verbose
        // flags from the settings.
        val initializer = DependencyContainer.createInitializer(
            activity,
            settings.test,
            settings.verbose
        )

        // Results pass through the handlers, so InitState is updated before the caller's callbacks
        // run.
        initializer.initialize(
            settings,
            initCallback = { handleInitResult(it, initCallback) },
            mediationCallback = { handleMediationResult(it, mediationCallback) }
        )
    }

    /**
     * Reads the ID on the IO dispatcher and then records it in PropertyRegistry. It must be called
     * from a coroutine.
     */
    internal suspend fun fetchAdvertisingId(activity: Activity) {
        val application = activity.applicationContext as Application
        val advertisingId = withContext(Dispatchers.IO) {
            AdvertisingIdFetcher().fetch(application)
        }
        // The ID is stored under the ADS_IFA key exactly as read, whatever value the fetcher
        // returns.
        PropertyRegistry.addCustomProperty(toKey(DevicePropertyType.ADS_IFA) to advertisingId)
    }

    /**
     * Other InitResult kinds fall through the when without changing state. The caller's callback
     * is invoked in every case, always after the state update.
     */
    private fun handleInitResult(initResult: InitResult, initCallback: (InitResult) -> Unit) {
        when (initResult) {
            is InitResult.Success -> initState.initResult = initResult

            // A failed attempt releases the key and the start flag so init can run again
            InitResult.Error.ReInit, InitResult.Error.RequestFailed -> {
                initState.appKey = null
                initState.initStarted.set(false)
                initState.initError = false
            }
        }
        initCallback(initResult)
    }

    private fun handleMediationResult(
        mediationResult: MediationResult,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // The result is kept in InitState before it is forwarded. The initializer instance, and
        // with it this state, is what MediationResultNotifier receives when a success is replayed.
        initState.mediationResult = mediationResult
        mediationCallback(mediationResult)
    }

    /**
     * Mutable status shared by every call on this initializer. Only the two flags are atomic; the
     * other fields are plain vars written from the result handlers.
     */
    internal class InitState {
        val initStarted = AtomicBoolean(false)
        val initAttempted = AtomicBoolean(false)
        var initResult: InitResult.Success? = null
        var initError: Boolean? = null
        var mediationResult: MediationResult? = null
        var appKey: String? = null
    }

    /**
     * Assigned in the init block, so it is set once construction completes.
     */
    internal lateinit var initState: InitState

    init {
        initState = InitState()
    }

    private companion object {

        private fun reinitFailureMessage(appKey: String) =
            "Mediation reinitialization failure, with key $appKey"

        val sameKeyMessage = { "Mediation Init was called again, with same key" }

        val concurrentInitMessage =
            { "Initialization was called again while a previous one was still in progress" }

        /**
         * The message is built only when the logger evaluates the lambda, and it reads the app
         * version from DependencyContainer at that moment.
         */
        val retryMessage = { appKey: String, settings: InitSettings ->
            "Retrying Init XMediator 1.114.0 | AppKey: $appKey |" +
                    " AppVersion: ${DependencyContainer.appVersion} |" +
                    " Client version: ${settings.clientVersion}"
        }

        val runningMessage = { appKey: String, settings: InitSettings ->
            "Running XMediator 1.114.0 | AppKey: $appKey | AppVersion: ${DependencyContainer.appVersion} | Client version: ${settings.clientVersion}"
        }

        /**
         * Evaluated lazily by the logger. Any process lifecycle state below STARTED counts as
         * background.
         */
        val foregroundMessage = {
            "App is in " + if (ProcessLifecycleOwner.get().lifecycle.currentState <
                Lifecycle.State.STARTED
            ) {
                "background"
            } else {
                "foreground"
            }
        }

        val invokeInitCallback =
            { invokeCallback: (InitResult) -> Unit, result: InitResult -> invokeCallback(result) }

        /**
         * Replays a stored success: it logs at debug level and calls back synchronously. It then
         * launches MediationResultNotifier on the main dispatcher with this initializer and the
         * caller's mediation callback.
         */
        fun onInitSuccess(
            invokeCallback: (InitResult) -> Unit,
            initA: XMediatorInitializer,
            mediationCallback: (MediationResult) -> Unit,
            initResult: InitResult.Success
        ) {
            XMediatorLogger.debug(Category.initialization, sameKeyMessage)
            invokeCallback(initResult)
            CoroutineScope(Dispatchers.Main).launch {
                MediationResultNotifier(initA, mediationCallback)()
            }
        }
    }
}
