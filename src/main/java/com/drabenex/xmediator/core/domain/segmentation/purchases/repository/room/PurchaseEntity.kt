/*
 * Room row for one reported purchase in the purchases table, keyed by id; the repository inserts
 * it with a null usdAmount and fills that in later.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchases")
data class PurchaseEntity(
    @PrimaryKey
    @JvmField val id: String,
    @JvmField val sessionId: String,
    @JvmField val date: Long,
    @JvmField val amount: Double,
    @JvmField val currency: String,
    @JvmField val usdAmount: Double?,
    @JvmField val sku: String?,
    @JvmField val name: String?,
)
