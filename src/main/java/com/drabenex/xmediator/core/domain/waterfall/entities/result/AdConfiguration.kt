/*
 * Bundles a banner auto-refresh setting with an optional impression timeout.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutoRefresh

internal data class AdConfiguration(val autoRefresh: AutoRefresh, val impressionTimeout: Long?)
