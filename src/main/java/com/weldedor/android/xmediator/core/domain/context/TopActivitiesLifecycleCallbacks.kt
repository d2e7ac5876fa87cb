/*
 * Tracks live activities through Application lifecycle callbacks, in a concurrent map keyed by
 * each activity's hashCode. An entry is added on create and removed on destroy. The map holds weak
 * references so it never keeps an activity alive. topActivity walks the map and returns the first
 * activity that has not yet been collected. registerWith seeds the map with a given activity and
 * then attaches the callbacks to that activity's Application.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("StaticFieldLeak")
internal object TopActivitiesLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private val activityRefs = ConcurrentHashMap<Int, WeakReference<Activity>>()

    /**
     * The map iterates in hash order, not creation order. Entries whose activity was collected
     * without a destroy callback are skipped but stay in the map.
     */
    val topActivity: Activity? get() {
        activityRefs.values.forEach {
            it.get()?.let {
                XMediatorLogger.debug(Category.contextProvider) { "returned top activity: ${it::class.java.name} hashCode: ${it.hashCode()}"  }
                return it
            }
        }
        return null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRefs[activity.hashCode()] = WeakReference<Activity>(activity)
        XMediatorLogger.debug(Category.contextProvider) { "onActivityCreated: ${activity::class.java.name} hashCode: ${activity.hashCode()}"  }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        activityRefs.remove(activity.hashCode())
        XMediatorLogger.debug(Category.contextProvider) { "onActivityDestroyed: ${activity::class.java.name} hashCode: ${activity.hashCode()}"  }
    }

    fun registerWith(activity: Activity) {
        try {
            XMediatorLogger.debug(Category.contextProvider) { "registerWith: ${activity::class.java.name} ${activity.hashCode()}" }
            // Removing this object first keeps repeated registerWith calls from attaching the same
            // callbacks twice.
            activity.application.unregisterActivityLifecycleCallbacks(this)
            // The activity passed in was already created before registration, so it never gets
            // onActivityCreated and is stored here instead.
            activityRefs[activity.hashCode()] = WeakReference<Activity>(activity)
            activity.application.registerActivityLifecycleCallbacks(this)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.contextProvider) { "Failed to register activity lifecycle callbacks: ${e.message}" }
        }
    }
}
