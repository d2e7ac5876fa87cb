/*
 * Holds debug targeting options for Gson mapping and gives them value equality over both fields.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class DebuggingDto(
    @SerializedName("targeted_abs") val targetedABs: List<TargetAbDto>,
    @SerializedName("exclude_eps") val excludeEps: Boolean,
) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is DebuggingDto -> false
            targetedABs != other.targetedABs -> false
            else -> excludeEps == other.excludeEps
        }
    }

    /**
     * Hashes the same two fields equals compares. An empty list hashes to 1, so with excludeEps
     * true the result is 1 * 31 + 1231 = 1262.
     */
    override fun hashCode(): Int {
        val result = targetedABs.hashCode() * 31
        return excludeEps.hashCode() + result
    }

    override fun toString(): String {
        return "DebuggingDTO(targetedABs=$targetedABs, excludeEps=$excludeEps)"
    }
}
