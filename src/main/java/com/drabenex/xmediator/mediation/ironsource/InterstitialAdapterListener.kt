package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener

/**
 * The SDK's demand-only interstitial callbacks as one adapter gets them: only those of its own
 * instance id, through IronSourceInterstitialManager.
 */
internal interface InterstitialAdapterListener : ISDemandOnlyInterstitialListener
