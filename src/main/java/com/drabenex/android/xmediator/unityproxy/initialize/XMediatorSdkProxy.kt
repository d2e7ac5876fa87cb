/*
 * Bridges Unity calls into XMediatorSdk. Each public entry point queues its SDK call on the
 * main-thread executor, so callers on any thread reach the SDK there. Results flow back the other
 * way: the two callbacks handed to XMediatorSdk.initialize wrap Unity's callbacks, convert
 * InitResult and MediationResult into DTOs, and deliver them through the background executor. Both
 * executors live in private vars that every method in the object shares.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toInitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toMediationResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

object XMediatorSdkProxy {

    /**
     * All four public methods queue on mainThreadExecutor, and both SDK callbacks queue on
     * backgroundThreadExecutor.
     */
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun initialize(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback,
        mediationCallback: UnityMediationCallback
    ) {
        // The DTO is converted inside the queued task, not in the caller, so a failure during
        // conversion happens on the executor.
        runOnUiThread {
            val initSettings = initSettingsDto.toInitSettings()

            XMediatorSdk.initialize(
                activity,
                appKey,
                initSettings,
                initCallback(initCallback, unityVersion),
                mediationCallback(mediationCallback)
            )
        }
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread {
            XMediatorSdk.setUserProperties(userProperties.toUserProperties())
        }
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            XMediatorSdk.setConsentInformation(consentInformation.toConsentInformation())
        }
    }

    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            XMediatorSdk.openDebuggingSuite(context)
        }
    }

    private fun initCallback(
        initCallback: UnityInitCallback,
        unityVersion: String
    ): (InitResult) -> Unit = { initResult ->
        runOnBackgroundThread {
            // The Unity callback runs before the version is logged, so the log line appears only
            // after onInitCompleted returns, and not at all if it throws.
            initCallback.onInitCompleted(initResult.toInitResultDto())
            logUnityVersion(unityVersion)
        }
    }

    private fun mediationCallback(mediationCallback: UnityMediationCallback): (MediationResult) -> Unit =
        { mediationResult ->
            runOnBackgroundThread {
                mediationCallback.onMediationInitCompleted(
                    mediationResult.toMediationResultDto()
                )
            }
        }

    /**
     * Returns as soon as the task is queued, so the caller gets no result or exception from the
     * SDK call.
     */
    private fun runOnUiThread(runnable: () -> Unit) {
        mainThreadExecutor.execute { runnable() }
    }

    private fun runOnBackgroundThread(runnable: () -> Unit) {
        backgroundThreadExecutor.execute { runnable() }
    }

    private fun logUnityVersion(unityVersion: String) {
        XMediatorLogger.info(Category("INIT")) { "Game engine name: Unity | Game engine version: $unityVersion" }
    }
}
