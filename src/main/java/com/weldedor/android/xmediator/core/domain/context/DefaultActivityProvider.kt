package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Gives the activity the SDK was started from, while it is alive; held weakly so it can still be
 * collected.
 */
internal class DefaultActivityProvider(activity: Activity) : ActivityProvider {
    private val activityReference = WeakReference(activity)

    /**
     * Gives null once the activity is collected. It never switches to another activity.
     */
    override fun provide(): Activity? = activityReference.get()
}
