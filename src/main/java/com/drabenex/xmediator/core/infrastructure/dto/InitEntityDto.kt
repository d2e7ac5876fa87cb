/*
 * Receives an initialization entity's id, name and group from JSON and turns them into an
 * InitializationEntity in the same argument order.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationEntity
import com.google.gson.annotations.SerializedName

internal class InitEntityDto(@SerializedName("id") private val id: Long,
                    @SerializedName("name") private val name: String,
                    @SerializedName("group") private val group: String) {
    fun toEntity(): InitializationEntity {
        return InitializationEntity(id, name, group)
    }
}
