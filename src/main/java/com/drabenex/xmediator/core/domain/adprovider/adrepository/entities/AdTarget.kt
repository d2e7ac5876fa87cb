/*
 * Names what an ad is for: either a fullscreen subtype (rewarded, interstitial or app-open) or a
 * banner of one size. Each target gives a short code for logs, and the companion holds one shared
 * instance per target.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.api.Banner

internal sealed class AdTarget {

    sealed class FullscreenType {
        data object RewardedType : FullscreenType() {
            override fun toString() = "Rewarded"
        }

        data object InterstitialType : FullscreenType() {
            override fun toString() = "Interstitial"
        }

        data object AppOpenType : FullscreenType() {
            override fun toString() = "AppOpen"
        }
    }

    /**
     * Neither target class overrides equals, so two targets compare equal only when they are the
     * same object, such as one of the companion values.
     */
    class FullscreenTarget(val subtype: FullscreenType) : AdTarget()

    class BannerTarget(val size: Banner.Size) : AdTarget()

    /**
     * This when has no else branch, so adding a Banner.Size or FullscreenType value stops it
     * compiling until a code is added. These codes differ from the subtypes' own toString:
     * RewardedType prints "Rewarded", but its target prints "rew".
     */
    override fun toString() = when (this) {
        is BannerTarget -> when (size) {
            Banner.Size.Mrec -> "ban-mrec"
            Banner.Size.Phone -> "ban-phone"
            Banner.Size.Tablet -> "ban-tablet"
        }

        is FullscreenTarget -> when (subtype) {
            FullscreenType.AppOpenType -> "apo"
            FullscreenType.InterstitialType -> "itt"
            FullscreenType.RewardedType -> "rew"
        }
    }

    companion object {
        val appOpen = AdTarget.FullscreenTarget(AdTarget.FullscreenType.AppOpenType)
        val interstitial = AdTarget.FullscreenTarget(AdTarget.FullscreenType.InterstitialType)
        val rewarded = AdTarget.FullscreenTarget(AdTarget.FullscreenType.RewardedType)

        val mrec = AdTarget.BannerTarget(Banner.Size.Mrec)
        val phone = AdTarget.BannerTarget(Banner.Size.Phone)
        val tablet = AdTarget.BannerTarget(Banner.Size.Tablet)
    }
}
