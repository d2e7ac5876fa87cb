/*
 * Identifies a server bidder by id and name, with value equality and hashing written by hand over
 * both fields.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

internal class ServerBidConfiguration(
    val bidderId: String,
    val bidderName: String
) {
    override fun toString(): String = "ServerBidConfiguration(bidderId=$bidderId, bidderName=$bidderName)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerBidConfiguration) return false

        if (bidderId != other.bidderId) return false
        if (bidderName != other.bidderName) return false

        return true
    }

    /**
     * Combines the two hashes as 31 * hash(bidderId) + hash(bidderName), matching the fields
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = bidderId.hashCode()
        result = 31 * result + bidderName.hashCode()
        return result
    }
}
