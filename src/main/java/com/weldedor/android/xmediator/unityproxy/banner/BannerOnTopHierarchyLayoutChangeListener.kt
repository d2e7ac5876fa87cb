package com.weldedor.android.xmediator.unityproxy.banner

import android.view.View

/**
 * Keeps the banner view above the views added to its parent later, on every layout pass.
 */
internal class BannerOnTopHierarchyLayoutChangeListener(private val bannerView: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Runs on every layout change and ignores the bounds, so this call is made on each pass.
        bannerView.ensureIsOnTop()
    }
}
