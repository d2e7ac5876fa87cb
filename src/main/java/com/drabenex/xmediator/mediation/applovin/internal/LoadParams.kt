/*
 * Names the AppLovin zone that the banner and interstitial adapters load.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class LoadParams(val zoneId: String)
