/*
 * Converts the domain CachesState into a JSON-ready pair of cache snapshots, one for instance
 * caching and one for the ad repository. fromDomain is the only entry point and converts each part
 * on its own, using the same per-instance conversion for both.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CachesState
import com.google.gson.annotations.SerializedName

internal data class CachesStateDTO(
    @SerializedName("sbic")
    private val instanceCaching: CacheStateDTO?,
    @SerializedName("ar")
    private val adRepository: CacheStateDTO?,
) {
    companion object Factory {
        /**
         * Returns null for a null state, so a holder of this DTO can leave its cache field null.
         * Each sub-state is converted only when present, so a state with only adCacheState gives a
         * DTO whose instanceCaching is null.
         */
        fun fromDomain(cachesState: CachesState?): CachesStateDTO? {
            if (cachesState == null) {
                return null
            }

            return CachesStateDTO(
                instanceCaching = cachesState.instanceCacheState?.let { state ->
                    CacheStateDTO(
                        size = state.size,
                        instances = state.instances.map {
                            CacheInstanceDto(
                                id = it.id,
                                partner = it.partner,
                                ecpm = it.ecpm.toDouble(),
                                priority = it.priority
                            )
                        }
                    )
                },
                adRepository = cachesState.adCacheState?.let { state ->
                    CacheStateDTO(
                        size = state.size,
                        instances = state.instances.map {
                            // This repeats the mapping above, so both caches report their
                            // instances in the same shape only while the two stay in step.
                            CacheInstanceDto(
                                id = it.id,
                                partner = it.partner,
                                ecpm = it.ecpm.toDouble(),
                                priority = it.priority
                            )
                        }
                    )
                }
            )
        }
    }
}
