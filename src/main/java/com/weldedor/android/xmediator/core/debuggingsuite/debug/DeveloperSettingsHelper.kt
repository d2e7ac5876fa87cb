/*
 * Opens the debugging tools of mediation adapters by finding their top-level Kotlin functions
 * through reflection, so no adapter is needed at compile time. Each public method loads a class by
 * name, looks up a method with a fixed parameter list and calls it with a null receiver. Any
 * exception, such as a missing class, a missing method or an error thrown by the target, is caught
 * and logged as a warning instead of being thrown. Only the Google AdInspector path tries a second
 * time: it calls the Google Mobile Ads SDK directly and builds that SDK's closed listener with a
 * dynamic proxy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Proxy

/**
 * Helper object to open developer settings for various mediation SDKs.
 */
@Suppress("MaxLineLength", "CommentOverPrivateProperty", "MemberVisibilityCanBePrivate")
internal object DeveloperSettingsHelper {

    /**
     * Opens the Max Creative Debugger.
     */
    @Suppress("TooGenericExceptionCaught")
    fun openCreativeDebugger(context: Context) {
        try {
            // Class.forName throws ClassNotFoundException when this adapter is not packaged in the
            // app, and the catch below turns that into a warning.
            val utilsClass = Class.forName(
                "com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt"
            )
            val method = utilsClass.getMethod("openCreativeDebugger", Context::class.java)
            // The receiver is null because a top-level Kotlin function compiles to a static method
            // on its Kt class; errors raised inside the target arrive wrapped in
            // InvocationTargetException.
            method.invoke(null, context)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Max's Creative Debugger through adapter: ${ex.message}, stacktrace: ${ex.stackTraceOf()}" }
        }
    }

    /**
     * Opens the Fairbid Test Suite.
     */
    @Suppress("TooGenericExceptionCaught")
    fun openFairbidTestSuite(activity: Activity) {
        try {
            val testSuiteUtilsClass = Class.forName(
                "com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt"
            )
            // getMethod needs the exact parameter types, so a function declared with Context
            // instead of Activity would not be found and would raise NoSuchMethodException.
            val openTestSuiteMethod = testSuiteUtilsClass.getMethod(
                "openTestSuite",
                Activity::class.java
            )
            openTestSuiteMethod.invoke(null, activity)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Fairbid Test Suite through adapter: ${ex.message}, stacktrace: ${ex.stackTraceOf()}" }
        }
    }

    /**
     * Opens the Google AdInspector, falling back to the Google Mobile Ads SDK directly if the adapter is unavailable.
     */
    @Suppress("TooGenericExceptionCaught")
    fun openGoogleAdInspector(
        context: Context,
    ) {
        try {
            val adInspectorUtilsClass = Class.forName(
                "com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt"
            )
            val openAdInspectorMethod = adInspectorUtilsClass.getMethod(
                "openAdInspector",
                Context::class.java,
                Runnable::class.java
            )
            // The Runnable passed here only logs a debug message when the inspector closes.
            openAdInspectorMethod.invoke(
                null,
                context,
                adInspectorClosedCallback()
            )
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google's AdInspector through adapter: ${ex.message}, stacktrace: ${ex.stackTraceOf()}" }
            // This runs after any failure in the try block, including an exception thrown by the
            // adapter's own function.
            openAdInspectorDirectly(context = context)
        }
    }

    /**
     * Opens the LevelPlay Test Suite.
     */
    @Suppress("TooGenericExceptionCaught")
    fun openLevelPlayTestSuite(context: Context) {
        try {
            val levelPlayExtensionsClass = Class.forName(
                "com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt"
            )
            // The Kotlin function looked up here is openIntegrationTestSuite, not the name of the
            // local variable.
            val launchTestSuiteMethod = levelPlayExtensionsClass.getMethod(
                "openIntegrationTestSuite",
                Context::class.java
            )
            launchTestSuiteMethod.invoke(null, context)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open LevelPlay's Test Suite through adapter: ${ex.message}, stacktrace: ${ex.stackTraceOf()}" }
        }
    }

    /**
     * Opens the Max Mediation Debugger.
     */
    @Suppress("TooGenericExceptionCaught")
    fun openMaxMediationDebugger(context: Context) {
        try {
            val utilsClass = Class.forName(
                "com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt"
            )
            // This uses the same Kt class as openCreativeDebugger but a different function.
            val method = utilsClass.getMethod("openMediationDebugger", Context::class.java)
            method.invoke(null, context)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Max's Mediation Debugger through adapter: ${ex.message}, stacktrace: ${ex.stackTraceOf()}" }
        }
    }

    private fun openAdInspectorDirectly(context: Context) {
        @Suppress("TooGenericExceptionCaught")
        try {
            XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's AdInspector using fallback" }
            val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")
            // The listener interface is loaded by name because getMethod needs its Class object to
            // match the SDK's signature.
            val inspectorListenerClass = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
            val openAdInspectorMethod = mobileAdsClass.getMethod(
                "openAdInspector",
                Context::class.java,
                inspectorListenerClass
            )
            // Dynamic implementation of OnAdInspectorClosedListener, since the SDK is only available at runtime
            val callback = Proxy.newProxyInstance(
                inspectorListenerClass.classLoader,
                arrayOf(inspectorListenerClass)
            ) { _, method, _ ->
                if (method.name == "onAdInspectorClosed") {
                    // The argument passed to onAdInspectorClosed is ignored, and closing only
                    // produces the same debug log as the adapter path.
                    adInspectorClosedCallback().run()
                }
                // The handler returns null for every call it gets, which matches the void return
                // type of onAdInspectorClosed.
                null
            }
            openAdInspectorMethod.invoke(null, context, callback)
        } catch (ex: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google's AdInspector using fallback: ${ex.message}, , stacktrace: ${ex.stackTraceOf()}" }
        }
    }

    /**
     * A new Runnable is made on each call, and it keeps no state.
     */
    private fun adInspectorClosedCallback(): Runnable = Runnable { logAdInspectorClosed() }

    private fun logAdInspectorClosed() {
        XMediatorLogger.debug(Category.debuggingSuite) { "Google's AdInspector closed." }
    }

    /**
     * The result is a header line followed by one line per frame of this exception, each starting
     * with a tab and "at ", and causes are not followed.
     */
    private fun Exception.stackTraceOf(): String {
        // The frames are read before apply because inside apply the implicit receiver is the
        // StringBuilder.
        val elements = stackTrace
        return StringBuilder()
            .apply {
                append("${javaClass.name}: $message\n")

                elements.forEach {
                    append("\tat $it\n")
                }
            }
            .toString()
    }
}
