package com.drabenex.xmediator.core.domain.segmentation.purchases

interface PurchaseSyncer {
    /**
     * Suspends until the stored purchases that have no USD amount yet are sent again.
     */
    suspend fun notifyUnconverted()
}
