/*
 * Supplies the activity held by TopActivitiesLifecycleCallbacks, or null when none remains.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

internal class TopActivityProvider  : ActivityProvider {
    override fun provide(): Activity? {
        return TopActivitiesLifecycleCallbacks.topActivity
    }
}
