package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DependencyContainer
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object XMediatorSdk {

    /**
     * Initialize the xMediator SDK and calls the [initCallback] and [mediationCallback] callback
     * only when the process completes.
     *
     * @param activity The main activity in the Android app from which the process is initialized.
     * @param appKey The unique key generated for the application.
     * @param initSettings The settings used for the initialization.
     * @param initCallback The callback to communicate the initialization result.
     * @param mediationCallback The callback that receives the [MediationResult]. This callback is
     * optional, as the default value does nothing with the result.
     */
    @Suppress("DeferredResultUnused")
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit = {},
    ) {
        val application = activity.application
        // The container is set up synchronously so that the lazy values used by the coroutine
        // below, and by the other entry points, have an application and app key before any of them
        // are read.
        DependencyContainer.initialize(application, appKey, initSettings)
        // The rest of initialization runs off the calling thread; this method returns before it
        // finishes, so results arrive only through the callbacks.
        CoroutineScope(Dispatchers.IO).launch {
            DependencyContainer.initializationStep.initialize(
                activity,
                appKey,
                initSettings,
                initCallback,
                mediationCallback,
            )
        }
    }


    internal val userProperties: UserProperties
        get() {
            val application = DependencyContainer.application
            return DependencyContainer.userProperties.userProperties
        }

    /**
     * Sets the cached [UserProperties] of the user.
     *
     * @param userProperties The object representing the user properties.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        // The update runs on an IO coroutine, so a read of userProperties right after this call
        // may still see the previous value.
        CoroutineScope(Dispatchers.IO).launch {
            val application = DependencyContainer.application
            DependencyContainer.userProperties.update(userProperties)
        }
    }

    /**
     * Gets the cached [ConsentInformation].
     *
     * @return The object containing the user consent information.
     */
    @JvmStatic
    fun getConsentInformation(): ConsentInformation {
        return DependencyContainer.consentRepository.getConsentInformation()
    }

    /**
     * Sets the [ConsentInformation].
     *
     * @param consentInformation The object representing a new consent of the user.
     */
    @Suppress("DeferredResultUnused")
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        // Saving is asynchronous; getConsentInformation called immediately afterwards may return
        // the previous consent.
        CoroutineScope(Dispatchers.IO).launch {
            DependencyContainer.consentRepository.save(consentInformation)
        }
    }


    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        val application = DependencyContainer.application
        // Before initialize there is nothing to init the suite with; it opens in its
        // not-initialized state.
        if (application == null) {
            DebuggingSuiteActivity.launch(context)
            return
        }
        // The repository is initialized before it is marked opened and before its scope is read to
        // pick which activity to launch.
        DependencyContainer.debuggingSuiteRepository.init()
        DependencyContainer.debuggingSuiteRepository.setDebuggingSuiteOpened()
        // Loomit scope chooses the Loomit debugging suite; any other scope opens the standard one.
        if (DependencyContainer.debuggingSuiteRepository.isLoomitScope) {
            LoomitDebuggingSuiteActivity.launch(context)
        } else {
            DebuggingSuiteActivity.launch(context)
        }
    }
}
