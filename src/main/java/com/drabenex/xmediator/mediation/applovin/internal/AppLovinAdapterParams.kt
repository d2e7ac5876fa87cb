/*
 * Carries the AdHolder whose loaded interstitial and bid result an adapter uses.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class AppLovinAdapterParams(val holder: AdHolder)
