package com.drabenex.xmediator.core.domain.banner

import android.view.View
import android.view.ViewGroup

/**
 * Holds the banner's view and the network's ad view shown inside it.
 */
interface BannerHolder {
    /**
     * Never null, unlike view, which may be null.
     */
    fun getBannerView(): BannerViewabilityView

    val view: ViewGroup?

    fun destroy()

    fun setContent(view: View)
}
