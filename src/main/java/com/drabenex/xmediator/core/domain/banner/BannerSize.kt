/*
 * Maps each public Banner.Size to one of three fixed width and height pairs, kept for adapters
 * that still take this type.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

@Deprecated("Used only to maintain backwards compatibility with adapters.")
sealed class BannerSize(val width: Int, val height: Int) {

    object Phone : BannerSize(320, 50)

    object Tablet : BannerSize(728, 90)

    object Mrec : BannerSize(300, 250)

    companion object {
        /**
         * The when has no else branch, so a new Banner.Size value will not compile until it is
         * mapped here.
         */
        fun from(bannerSize: Banner.Size): BannerSize = when (bannerSize) {
            Banner.Size.Phone -> Phone
            Banner.Size.Tablet -> Tablet
            Banner.Size.Mrec -> Mrec
        }
    }
}
