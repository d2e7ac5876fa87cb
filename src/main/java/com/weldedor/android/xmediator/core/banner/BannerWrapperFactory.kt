/*
 * Creates a new Banner for the given placement and size and wraps it, so every wrapper shares this
 * factory's one event notifier.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner

internal class BannerWrapperFactory(
    private val eventNotifier: BannerEventNotifier
) {
    fun create(placementId: String, size: Banner.Size): BannerWrapper =
        BannerWrapper(eventNotifier, placementId, Banner.create(placementId, size))
}
