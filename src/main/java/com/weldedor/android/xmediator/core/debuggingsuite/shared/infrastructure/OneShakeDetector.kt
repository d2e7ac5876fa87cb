/*
 * Detects a shake from the accelerometer and shows a floating launcher button over the activity
 * resumed most recently. start records the given activity, and only on its first call registers
 * lifecycle callbacks that swap the weak reference on each resume, then registers this object as
 * the accelerometer's listener if the device has one. Each reading above the threshold calls
 * onShake. onShake picks the button layout from the repository's scope and shows the button on
 * that activity's UI thread.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/**
 * A single shake of the device shows the floating button that opens the debugging suite over the
 * activity in front.
 */
internal class OneShakeDetector(
    private val application: Application,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) : GestureDetector, SensorEventListener {

    /**
     * Held weakly so this listener does not keep a finished activity from being collected; empty
     * until start.
     */
    private var activity: WeakReference<Activity> = WeakReference(null)
    private var started = false

    override fun start(activity: WeakReference<Activity>) {
        this.activity = activity
        // Later calls only swap the activity; without this guard each call would add another set
        // of callbacks and another sensor registration.
        if (started) return
        started = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Each resumed activity replaces whichever one start was given.
                this@OneShakeDetector.activity = WeakReference(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        val sensorManager = application.getSystemService(SensorManager::class.java)
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // The lifecycle callbacks stay registered even when there is no sensor.
        if (accelerometer == null) {
            XMediatorLogger.debug(Category.debuggingSuite) { "No accelerometer: shake detection off" }
            return
        }
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
        XMediatorLogger.debug(Category.debuggingSuite) { "Shake detection started" }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Each axis in units of g: at rest the length is about 1.0, and 30 m/s² on one axis gives
        // about 3.06, which counts as a shake.
        val x = event.values[0] / SensorManager.GRAVITY_EARTH
        val y = event.values[1] / SensorManager.GRAVITY_EARTH
        val z = event.values[2] / SensorManager.GRAVITY_EARTH
        // Every reading over the threshold calls onShake; nothing here groups consecutive
        // readings.
        if (sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD_GRAVITY) {
            onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    private fun onShake() {
        // Does nothing once the activity has been collected.
        val activity = activity.get() ?: return
        val layout = if (debuggingSuiteRepository.isLoomitScope) {
            R.layout.com_weldedor_layout_button_debugger_loomit_launch
        } else {
            R.layout.com_weldedor_layout_button_debugger_x3m_launch
        }
        // Showing a view needs the UI thread, so the work goes through the activity.
        activity.runOnUiThread {
            // A new button on each shake; its click opens the suite from that same activity.
            FloatingButton().showIn(activity, layout) { XMediatorSdk.openDebuggingSuite(activity) }
        }
    }

    private companion object {
        /**
         * Compared with the length of the acceleration vector after dividing by standard gravity.
         */
        const val SHAKE_THRESHOLD_GRAVITY = 2.7f
    }
}
