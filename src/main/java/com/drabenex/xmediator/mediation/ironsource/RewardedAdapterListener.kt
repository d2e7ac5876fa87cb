package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener

/**
 * The SDK's demand-only rewarded video callbacks as one adapter gets them: only those of its own
 * instance id, through IronSourceRewardedManager.
 */
internal interface RewardedAdapterListener : ISDemandOnlyRewardedVideoListener
