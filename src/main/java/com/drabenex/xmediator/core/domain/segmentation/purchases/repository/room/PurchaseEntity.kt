package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table of reported purchases; id is the primary key and usdAmount stays null until a
 * conversion is stored.
 */
@Entity(tableName = "purchases")
data class PurchaseEntity(
    @PrimaryKey
    val id: String,
    val sessionId: String,
    val date: Long,
    val amount: Double,
    val currency: String,
    val usdAmount: Double?,
    val sku: String?,
    val name: String?,
)
