/*
 * An AdapterListener whose onEvent ignores every object it is given.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

internal object BannerDestroyWatcher : AdapterListener {

    override fun onEvent(watchedObject: Any) {
        // Do nothing
    }
}
