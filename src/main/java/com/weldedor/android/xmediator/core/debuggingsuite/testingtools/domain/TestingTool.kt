/*
 * Describes the mediation debugging tools the suite can launch, with one singleton per partner.
 * Each object passes a marker class name that isAvailable probes with Class.forName. Each object
 * implements open by looking up a static function in the partner adapter through reflection and
 * invoking it with the activity. Failures are caught and logged as warnings that include the text
 * from getStackTraceString. The Google tool then retries by calling the Google Mobile Ads SDK
 * directly, using a proxied close listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * Represents a "testing tool" in the context of the debugging suite.
 * At the moment, only mediation test suites are included here.
 */
sealed class TestingTool private constructor(val classname: String, @StringRes val displayNameResource: Int) {

    /**
     * Checks whether a testing tool is available or not to be opened.
     */
    fun isAvailable(): Boolean {
        // Class.forName also initializes the class, so its static initializer runs; only
        // ClassNotFoundException becomes false, and any other throwable propagates out of this
        // method.
        return try {
            // we only need to check the class is available
            Class.forName(classname)
            true
        } catch (throwable: ClassNotFoundException) {
            false
        }
    }

    /**
     * Availability checks the mediation class, while open loads a different extensions class, so
     * an available tool can still fail to open; that failure is only logged.
     */
    object LevelPlayTestingTool : TestingTool(
        "com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation",
        R.string.com_weldedor_string_button_testing_tools_levelplay,
    ) {

        override fun open(activity: Activity) {
            try {
                val clazz = Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
                // Top-level functions of a Kotlin file are static methods of its ...Kt class, so
                // the target passed to invoke is null; the parameter types given to getMethod must
                // match the declared signature exactly.
                val method = clazz.getMethod("openIntegrationTestSuite", Context::class.java)
                method.invoke(null, activity)
            } catch (throwable: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { errorMessage(throwable) }
            }
        }

        private fun errorMessage(throwable: Exception): String = "Couldn't open LevelPlay's Test Suite through adapter: ${throwable.message}, stacktrace: ${getStackTraceString(throwable)}"
    }

    object GoogleTestingTool : TestingTool(
        "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork",
        R.string.com_weldedor_string_button_testing_tools_google,
    ) {

        override fun open(activity: Activity) {
            try {
                val clazz = Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
                // This adapter function also takes a Runnable, which here only logs that the
                // inspector closed.
                val method = clazz.getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                method.invoke(null, activity, adInspectorClosedCallback())
            } catch (throwable: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { adInspectorErrorMessage(throwable) }
                // Reached for any exception from the adapter path, including a missing adapter
                // class; the fallback logs its own failure rather than throwing.
                openAdInspectorFallback(activity)
            }
        }

        private fun adInspectorErrorMessage(throwable: Exception): String {
            return "Couldn't open Google's AdInspector through adapter: ${throwable.message}, stacktrace: ${getStackTraceString(throwable)}"
        }

        private fun adInspectorClosedCallback(): Runnable {
            return Runnable { logAdInspectorClosed() }
        }

        /**
         * Opens AdInspector through a call to Google Mobile Ads SDK, if the reflection way failed for any reason
         */
        private fun openAdInspectorFallback(activity: Activity) {
            try {
                XMediatorLogger.debug(Category.debuggingSuite) { fallbackMessage() }

                // get MobileAds class using reflection
                val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")

                // get openAdInspector method from MobileAds
                val openAdInspectorParams = arrayOfNulls<Any>(2)
                openAdInspectorParams[0] = activity

                // dynamically initialize callback
                val listenerClass = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
                // A dynamic proxy implements the listener interface without referring to it at
                // compile time. Only a call named onAdInspectorClosed logs the close, and every
                // call through the handler returns null.
                val adInspectorClosedCallback =
                    Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf(listenerClass),
                        InvocationHandler { _, method, _ ->
                            if (method.name == "onAdInspectorClosed") {
                                adInspectorClosedCallback().run()
                            }
                            null
                        },
                    )
                openAdInspectorParams[1] = adInspectorClosedCallback

                // The listener parameter type is the class loaded above, so the lookup fails if
                // the SDK lacks it, and the outer catch logs that failure.
                val openAdInspectorMethod = mobileAdsClass.getMethod("openAdInspector", Context::class.java, listenerClass)
                openAdInspectorMethod.invoke(null, *openAdInspectorParams)
            } catch (throwable: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { fallbackErrorMessage(throwable) }
            }
        }

        private fun fallbackMessage(): String = "Attempting to open Google's AdInspector using fallback"

        private fun fallbackErrorMessage(throwable: Exception): String =
            "Couldn't open Google's AdInspector using fallback: ${throwable.message}"

        private fun adInspectorClosedMessage(): String = "Google's AdInspector closed."

        private fun logAdInspectorClosed() = XMediatorLogger.debug(Category.debuggingSuite) { adInspectorClosedMessage() }
    }

    object FairBidTestingTool : TestingTool(
        "com.drabenex.xmediator.mediation.fairbid.XMediatorFairBidPostbidMediationNetwork",
        R.string.com_weldedor_string_button_testing_tools_fairbid,
    ) {

        override fun open(activity: Activity) {
            try {
                val clazz = Class.forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
                // Unlike the other tools, this function is looked up with an Activity parameter,
                // not a Context.
                val method = clazz.getMethod("openTestSuite", Activity::class.java)
                method.invoke(null, activity)
            } catch (throwable: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { errorMessage(throwable) }
            }
        }

        private fun errorMessage(throwable: Exception): String = "Couldn't open FairBid Test Suite through adapter: ${throwable.message}, stacktrace: ${getStackTraceString(throwable)}"
    }

    object MaxTestingTool : TestingTool(
        "com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork",
        R.string.com_weldedor_string_button_testing_tools_max,
    ) {

        override fun open(activity: Activity) {
            try {
                val clazz = Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
                val method = clazz.getMethod("openMediationDebugger", Context::class.java)
                method.invoke(null, activity)
            } catch (throwable: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { errorMessage(throwable) }
            }
        }

        private fun errorMessage(throwable: Exception): String = "Couldn't open Max's Mediation Debugger through adapter: ${throwable.message}, stacktrace: ${getStackTraceString(throwable)}"
    }

    /**
     * Opens a testing tool.
     */
    abstract fun open(activity: Activity)

    /**
     * Formats the throwable like a printed stack trace without causes. For example, an
     * IllegalStateException with message "boom" gives its class name and ": boom", then one
     * tab-indented "at" line per frame; a null message is written as "null".
     */
    internal fun getStackTraceString(throwable: Throwable): String {
        val stackTrace = throwable.stackTrace
        return buildString {
            append(throwable.javaClass.name).append(": ").append(throwable.message).append("\n")
            for (element in stackTrace) {
                appendLine("\tat $element")
            }
        }
    }
}
