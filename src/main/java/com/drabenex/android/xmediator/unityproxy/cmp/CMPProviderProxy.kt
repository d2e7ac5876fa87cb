/*
 * Gives callers static entry points to the XMediatorAds CMP provider, and each method passes its
 * arguments straight through.
 */
package com.drabenex.android.xmediator.unityproxy.cmp

import android.app.Activity
import android.content.Context

import com.weldedor.android.xmediator.core.api.XMediatorAds

object CMPProviderProxy {

    @JvmStatic
    fun isPrivacyFormAvailable(context: Context): Boolean {
        return XMediatorAds.cmpProvider.isPrivacyFormAvailable(context)
    }

    @JvmStatic
    fun showPrivacyForm(activity: Activity, callback: UnityShowPrivacyFormCallback) {
        // The callback gets the error's reason, or null when the provider passes no error.
        XMediatorAds.cmpProvider.showPrivacyForm(activity) { error ->
            callback.onComplete(
                error?.reason
            )
        }
    }

    @JvmStatic
    fun reset(activity: Activity) {
        XMediatorAds.cmpProvider.reset(activity)
    }

}
