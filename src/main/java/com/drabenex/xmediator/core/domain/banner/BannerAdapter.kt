package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A banner ad; once loaded, its view is shown by the core.
 */
interface BannerAdapter : Loadable {

    /**
     * Both properties are nullable vars, so a loaded adapter may have no listener or view yet.
     */
    var showListener: AdapterShowListener?

    var view: View?

    /**
     * True when the network reports the impression itself through onNetworkImpression.
     */
    var networkImpressionAware: Boolean
}
