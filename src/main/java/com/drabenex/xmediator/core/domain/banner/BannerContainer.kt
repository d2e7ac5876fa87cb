/*
 * Wraps a banner ad in a BannerViewabilityView root that holds one inner FrameLayout, sized from
 * the banner's dp dimensions and centered horizontally. setContent swaps the single child of that
 * inner layout. destroy empties both layouts and drops the references, after which view returns
 * null and setContent does nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.app.Application
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.math.roundToInt

class BannerContainer(
    context: Application,
    bannerSize: Banner.Size,
) : BannerHolder {

    private val contentBanner = BannerViewabilityView(context)

    private var bannerView: BannerViewabilityView? = contentBanner
    private var container: FrameLayout? = FrameLayout(context)

    init {
        bannerView?.let {
            if (XMediatorToggles.isBannerBlockDescendantsFocusabilityEnabled) {
                it.descendantFocusability = FrameLayout.FOCUS_BLOCK_DESCENDANTS
            }
            // Converts dp to pixels with the screen density: a 320x50 size at density 2.0 becomes
            // a 640x100 inner layout.
            it.addView(
                container,
                FrameLayout.LayoutParams(
                    (bannerSize.width * context.resources.displayMetrics.density).roundToInt(),
                    (bannerSize.height * context.resources.displayMetrics.density).roundToInt()
                ).also { params ->
                    params.gravity = Gravity.CENTER_HORIZONTAL
                }
            )
        }
    }

    /**
     * Keeps returning the root even after destroy, unlike view.
     */
    override fun getBannerView(): BannerViewabilityView = contentBanner

    override val view: ViewGroup?
        get() = bannerView

    override fun destroy() {
        container?.removeAllViews()
        bannerView?.removeAllViews()

        container = null
        bannerView = null
    }

    override fun setContent(view: View) {
        // Clearing first keeps at most one ad view in the inner layout.
        container?.removeAllViews()
        container?.addView(view)
    }
}
