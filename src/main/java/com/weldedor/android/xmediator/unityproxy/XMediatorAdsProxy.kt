/*
 * Exposes static, JVM-callable entry points that pass initialization, user properties, consent
 * data and the debugging suite to XMediatorAds, converting between DTOs and core types. Setters
 * and startWith post their work to mainThreadExecutor and return at once. The getters block their
 * caller until the read has run on Dispatchers.Main. The initialization result comes back through
 * the wrapper built by initCallback. That wrapper moves to backgroundThreadExecutor, then converts
 * the result, notifies the UnityInitCallback and logs the engine version.
 */
package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toInitResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

object XMediatorAdsProxy {

    /**
     * Callbacks toward the caller go through this executor, while calls into XMediatorAds go
     * through mainThreadExecutor.
     */
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor
    private val mainContext: CoroutineContext = Dispatchers.Main

    @JvmStatic
    fun startWith(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback
    ) {
        // Returns before startWith has run; the outcome arrives later only through the wrapper
        // from initCallback.
        runOnUiThread {
            XMediatorAds.startWith(
                activity,
                appKey,
                initSettingsDto.toInitSettings(),
                initCallback(initCallback, unityVersion)
            )
        }
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread {
            XMediatorAds.userProperties = userProperties.toUserProperties()
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun getUserProperties(): UserPropertiesDto = runBlockingMainThread {
        UserPropertiesDto.from(XMediatorAds.userProperties)
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            XMediatorAds.consentInformation = consentInformation.toConsentInformation()
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun getConsentInformation(): ConsentInformationDto = runBlockingMainThread {
        ConsentInformationDto.from(XMediatorAds.consentInformation)
    }

    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            XMediatorAds.openDebuggingSuite(context)
        }
    }

    /**
     * Adapts the UnityInitCallback to the (InitResult) -> Unit that XMediatorAds.startWith takes,
     * keeping unityVersion for the log line.
     */
    private fun initCallback(
        initCallback: UnityInitCallback,
        unityVersion: String
    ): (InitResult) -> Unit = {
        runOnBackgroundThread {
            initCallback.onInitCompleted(it.toInitResultDto())
            // Runs in the same background task, after onInitCompleted has returned.
            logUnityVersion(unityVersion)
        }
    }

    private fun runOnUiThread(block: () -> Unit) = mainThreadExecutor.execute { block() }

    private fun runOnBackgroundThread(block: () -> Unit) = backgroundThreadExecutor.execute { block() }

    // Blocks the calling thread until the block has run on the main dispatcher
    @Throws(InterruptedException::class)
    private fun <T> runBlockingMainThread(block: () -> T): T = runBlocking(mainContext) { block() }

    private fun logUnityVersion(unityVersion: String) {
        XMediatorLogger.info(Category("INIT")) { "Game engine name: Unity | Game engine version: $unityVersion" }
    }
}
