/*
 * Coordinates SDK startup: it rejects a second initialize call that uses a different key, runs
 * one-time setup, and then hands the real work to an initializer built by DependencyContainer. The
 * first call sets up the settings source, advertising id and consent on an IO coroutine, and then
 * calls launchInit. A repeat call while one is in flight only logs a warning, and a repeat call
 * after success replays the stored result. Results come back through onInitResult and
 * onMediationResult, which record them in the private InitStateHolder that getState reads. A
 * failed request clears the key and the started flag, so the next call takes the retry path and
 * skips the one-time setup.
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
import com.drabenex.xmediator.core.domain.initialization.settings.DefaultSettingsInitializer
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsRequestFactory
import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.domain.strictmode.StrictModeDetector
import com.drabenex.xmediator.core.utils.AdvertisingIdFetcher
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityProvider
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class XMediatorInitializer2 : Initializer3 {
    /**
     * The checks run in order. Not attempted wins first. Attempted with neither a result nor a
     * failure flag counts as initializing. A stored success counts as initialized. Anything else
     * is failed. Nothing clears initFailed, so a retry that is still running after a failure keeps
     * reporting FAILED until a success is stored.
     */
    override fun getState(): InitializationState = state.let {
        when {
            it.initAttempted.get().not() -> InitializationState.NOT_ATTEMPTED
            it.initResult == null && it.initFailed == null -> InitializationState.INITIALIZING
            it.initResult != null -> InitializationState.INITIALIZED
            else -> InitializationState.FAILED
        }
    }

    /**
     * The two atomic flags make the started and attempted checks a single test-and-set. The other
     * fields are plain vars.
     */
    private val state = InitStateHolder()

    override fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        XMediatorLogger.debug(InitLog.TAG) { preInitLogMessage() }

        // Top-activity tracking is registered and the activity provider is replaced on every call,
        // including calls rejected by the key check below.
        TopActivitiesLifecycleCallbacks.registerWith(activity)
        val activityProvider =
            ToggleableActivityProvider(DefaultActivityProvider(activity), TopActivityProvider())
        DependencyContainer.activityProvider = activityProvider
        val safeCallback: (InitResult) -> Unit = { initResult ->
            initCallback.invoke(initResult)
        }

        // Only a stored key that differs from the new one is rejected. For example, a first call
        // with "A" and a second with "B" gets ReInit. The stored state is left untouched in that
        // case.
        if (state.appKey != null && appKey != state.appKey) {
            XMediatorLogger.warning(InitLog.TAG) { reInitFailureMessage(appKey) }
            safeCallback.invoke(InitResult.Error.ReInit)
            return
        }
        state.appKey = appKey

        // getAndSet returns the previous value, so true means an earlier call started and no
        // failure has reset the flag since.
        if (state.initStarted.getAndSet(true)) {
            val onResultPresent: (InitResult.Success) -> Unit = {
                onInitSuccess(safeCallback, mediationCallback, it)
            }
            val onResultAbsent: () -> Unit = {
                logInitInProgressWarning()
            }
            // apply returns its non-null receiver, so onResultAbsent runs only while no success is
            // stored. In that case the caller's callback is never invoked for this call.
            state.initResult?.apply(onResultPresent) ?: onResultAbsent()
            return
        }

        // Determine if this is first time we call initialize or it's a retry
        // The variable is an AtomicBoolean and its value will be false when this line is reached for the very first time
        if (state.initAttempted.getAndSet(true).not()) {
            // Local services get the application before the settings source is built, because that
            // source reads several DependencyContainer members.
            DependencyContainer.initializeLocalServices(activity.application)
            val test = initSettings.test
            val verbose = initSettings.verbose
            DependencyContainer.settingsSource = DefaultSettingsInitializer(
                SettingsRequestFactory(
                    test = test,
                    verbose = verbose,
                    appDetails = DependencyContainer.coreConfig,
                    deviceProvider = DependencyContainer.suspendSupplier,
                    userPropertiesService = DependencyContainer.userProperties,
                ),
                DependencyContainer.settingsRepository
            )
            // The scope is created fresh and never cancelled. The steps inside run strictly in
            // sequence: advertising id, settings sync, consent reader, logging, optional CMP, and
            // finally launchInit.
            CoroutineScope(Dispatchers.IO).launch {
                coroutineScope {
                    registerAdvertisingId(activity)
                }
                DependencyContainer.settingsSource.sync()
                DependencyContainer.consentManager.consentReader.init()

                XMediatorLogger.info(InitLog.TAG) { runningInitMessage(appKey, initSettings) }
                XMediatorLogger.debug(InitLog.TAG) { describeAppState() }
                if (XMediatorToggles.detectStrictModeViolationsEnabled) {
                    StrictModeDetector.detect()
                }

                // A null consentInformation, or automation not enabled, skips CMP setup entirely.
                if (initSettings.consentInformation?.isCMPAutomationEnabled == true) {
                    DependencyContainer.cmpService.initCmp(
                        WeakReference(activity),
                        activity.application,
                        initSettings.consentInformation
                    )
                }

                launchInit(activity, initSettings, safeCallback, mediationCallback)
            }
        } else {
            retryInit(activity, initSettings, appKey, safeCallback, mediationCallback)
        }
    }

    // Stores the advertising id as a device property
    private suspend fun registerAdvertisingId(activity: Activity) {
        val fetcher = AdvertisingIdFetcher()
        val application = activity.applicationContext as Application
        // The fetch is moved to the IO dispatcher even when the caller is already there. Its
        // non-null result is stored under the ADS_IFA key.
        val advertisingId: String = withContext(Dispatchers.IO) {
            fetcher.fetch(application)
        }
        PropertyRegistry.addCustomProperty(DevicePropertyType.ADS_IFA.toKey() to advertisingId)
    }

    /**
     * Replays a stored success. The init callback fires right away on the current thread. The
     * mediation callback fires on Main only if a mediation result was already recorded; otherwise
     * nothing is delivered for it.
     */
    private fun onInitSuccess(
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
        initResult: InitResult.Success
    ) {
        XMediatorLogger.debug(InitLog.TAG) { "Mediation Init was called again, with same key" }
        initCallback.invoke(initResult)
        CoroutineScope(Dispatchers.Main).launch {
            state.mediationResult?.let { mediationCallback.invoke(it) }
        }
    }

    private fun logInitInProgressWarning() {
        XMediatorLogger.warning(InitLog.TAG) {
            "Initialization was called again while a previous one was still in progress"
        }
    }

    private fun launchInit(
        activity: Activity,
        settings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // A new initializer is built per attempt from the test and verbose flags of this call's
        // settings.
        val initializer = DependencyContainer.createInitializer(
            activity = activity,
            test = settings.test,
            verbose = settings.verbose
        )

        // Both callbacks are wrapped so the state is updated before the caller sees any result.
        val safeInitCallback: (InitResult) -> Unit = { initResult ->
            onInitResult(initCallback, initResult)
        }

        val safeMediationCallback: (MediationResult) -> Unit = { mediationResult ->
            onMediationResult(mediationCallback, mediationResult)
        }

        initializer.initialize(settings, safeInitCallback, safeMediationCallback)
    }

    private fun onInitResult(initCallback: (InitResult) -> Unit, initResult: InitResult) {
        when (initResult) {
            // ReInit or RequestFailed clears the key and the started flag, so the next initialize
            // with any key reaches retryInit. Setting initFailed to a non-null value is what makes
            // getState report FAILED.
            InitResult.Error.ReInit, InitResult.Error.RequestFailed -> {
                state.appKey = null
                state.initStarted.set(false)
                state.initFailed = false
            }
            is InitResult.Success -> state.initResult = initResult
        }
        // Any result, including kinds not matched above, is still forwarded to the caller.
        initCallback.invoke(initResult)
    }

    private fun onMediationResult(
        mediationCallback: (MediationResult) -> Unit,
        mediationResult: MediationResult
    ) {
        // The result is stored first so that onInitSuccess can replay it to callers that arrive
        // later.
        state.mediationResult = mediationResult
        mediationCallback.invoke(mediationResult)
    }

    /**
     * The retry path skips local services, the settings source, the advertising id, consent and
     * CMP. It only relaunches init on an IO coroutine.
     */
    private fun retryInit(
        activity: Activity,
        settings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        XMediatorLogger.info(InitLog.TAG) { retryInitMessage(appKey, settings) }
        CoroutineScope(Dispatchers.IO).launch {
            launchInit(activity, settings, initCallback, mediationCallback)
        }
    }

    private fun preInitLogMessage(): String = "Called PreInitSettingsInitializer #initialize"

    private fun reInitFailureMessage(appKey: String): String =
        "Mediation reinitialization failure, with key $appKey"

    private fun runningInitMessage(appKey: String, settings: InitSettings): String =
        "Running XMediator 1.114.0 | AppKey: " + appKey + " | AppVersion: " +
            DependencyContainer.appVersion + " | Client version: " + settings.clientVersion

    private fun retryInitMessage(appKey: String, settings: InitSettings): String =
        "Retrying Init XMediator 1.114.0 | AppKey: " + appKey + " | AppVersion: " +
            DependencyContainer.appVersion + " | Client version: " + settings.clientVersion

    /**
     * States below STARTED, such as CREATED, read as background. STARTED and RESUMED read as
     * foreground.
     */
    private fun describeAppState(): String =
        "App is in " + if (ProcessLifecycleOwner.get().lifecycle.currentState < Lifecycle.State.STARTED) {
            "background"
        } else {
            "foreground"
        }

    private class InitStateHolder {
        var appKey: String? = null
        var initResult: InitResult.Success? = null
        /**
         * Null means no failure has been recorded. Once onInitResult sets it, it stays non-null.
         */
        var initFailed: Boolean? = null
        var mediationResult: MediationResult? = null
        /**
         * initStarted is reset on failure to allow a retry. initAttempted is never reset, so the
         * one-time setup runs at most once per instance.
         */
        val initStarted = AtomicBoolean(false)
        val initAttempted = AtomicBoolean(false)
    }
}
