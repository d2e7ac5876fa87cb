/*
 * A snapshot of one cache, its size and the instances it holds, compared and hashed by value.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

internal class CacheState(
    val size: Int,
    val instances: List<CacheInstance>
) {

    override fun toString(): String {
        return "CacheState(size=$size, instances=$instances)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheState) return false

        if (size != other.size) return false
        if (instances != other.instances) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, size 2 with no instances hashes to 31*2 + 1 = 63, because an empty list
        // hashes to 1.
        var result = size.hashCode()
        result = 31 * result + instances.hashCode()
        return result
    }
}
