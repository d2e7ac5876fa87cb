/*
 * Converts between AdTarget and the waterfall AdType in both directions. The banner size is lost
 * on the way to AdType, so converting back restores only the size that is passed in again.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Every banner size maps to the single AdType.BANNER.
 */
internal fun AdTarget.toAdType() = when (this) {
    is AdTarget.BannerTarget -> AdType.BANNER
    is AdTarget.FullscreenTarget -> when (subtype) {
        AdTarget.FullscreenType.AppOpenType -> AdType.APP_OPEN
        AdTarget.FullscreenType.InterstitialType -> AdType.INTERSTITIAL
        AdTarget.FullscreenType.RewardedType -> AdType.REWARDED
    }
}

/**
 * size is read only for BANNER, and a null size falls back to a phone banner, so
 * AdType.BANNER.toLogPrefix(null) yields "(ban-phone) ". Each call builds a new target instead of
 * returning a companion value.
 */
internal fun AdType.toAdTarget(size: Banner.Size?) = when (this) {
    AdType.BANNER -> when (size) {
        Banner.Size.Mrec -> AdTarget.BannerTarget(Banner.Size.Mrec)
        Banner.Size.Phone -> AdTarget.BannerTarget(Banner.Size.Phone)
        Banner.Size.Tablet -> AdTarget.BannerTarget(Banner.Size.Tablet)
        null -> AdTarget.BannerTarget(Banner.Size.Phone)
    }
    AdType.APP_OPEN -> AdTarget.FullscreenTarget(AdTarget.FullscreenType.AppOpenType)
    AdType.INTERSTITIAL -> AdTarget.FullscreenTarget(AdTarget.FullscreenType.InterstitialType)
    AdType.REWARDED -> AdTarget.FullscreenTarget(AdTarget.FullscreenType.RewardedType)
}

/**
 * Prefixes a log line with the target's short code, such as "(itt) ".
 */
internal fun AdType.toLogPrefix(size: Banner.Size?) = "(${toAdTarget(size)}) "
