package com.drabenex.xmediator.core.domain.appopen

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

/**
 * Base for app open adapters; they load and show like interstitials.
 */
abstract class AppOpenAdapter : InterstitialAdapter()
