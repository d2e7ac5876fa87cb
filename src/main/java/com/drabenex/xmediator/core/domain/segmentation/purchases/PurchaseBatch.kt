/*
 * Groups a list of purchase stats into a single batch value.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

class PurchaseBatch(
    val purchases: List<PurchaseStats>
)
