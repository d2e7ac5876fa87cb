/*
 * Converts a tracking SessionScope into the serializable session DTO, keeping only per-target ad
 * counts from the report's cache status map. The Mapper looks up each AdTarget by its toString
 * form, wraps every entry it finds as an AdTypeStatusDto holding adCount, and groups them into an
 * AdRepositoryReportDto under the "ar" key. When no target has an entry, the whole result is null
 * rather than an empty object.
 */
package com.drabenex.xmediator.core.infrastructure.dto.notification

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.google.gson.annotations.SerializedName

data class SessionScopeDto(
    @SerializedName("ar")
    val cache: AdRepositoryReportDto? = null,
) {
    internal object Mapper {
        /**
         * Returns null when the cache status map has none of the six targets. For example, a map
         * holding only the rewarded key yields a DTO whose cache has rewStatus set and the other
         * five fields null.
         */
        fun fromTracking(p: SessionScope): SessionScopeDto? {
            val report = p.report
            val adRepositoryMap = report.cacheStatus

            // Keys are the toString results of the AdTarget values, so a map keyed by any other
            // string form leaves this field null.
            val banPhoneStatus = adRepositoryMap[AdTarget.phone.toString()]?.let { phoneStatus ->
                AdTypeStatusDto(
                    phoneStatus.adCount,
                )
            }
            val banTabletStatus = adRepositoryMap[AdTarget.tablet.toString()]?.let { tabletStatus ->
                AdTypeStatusDto(
                    tabletStatus.adCount,
                )
            }
            val banMrecStatus = adRepositoryMap[AdTarget.mrec.toString()]?.let { mrecStatus ->
                AdTypeStatusDto(
                    mrecStatus.adCount,
                )
            }
            val itialStatus =
                adRepositoryMap[AdTarget.interstitial.toString()]?.let { interstitialStatus ->
                    AdTypeStatusDto(
                        interstitialStatus.adCount,
                    )
                }

            val rewStatus = adRepositoryMap[AdTarget.rewarded.toString()]?.let { rewardedStatus ->
                AdTypeStatusDto(
                    rewardedStatus.adCount,
                )
            }

            val appOpenStatus =
                adRepositoryMap[AdTarget.appOpen.toString()]?.let { appOpenStatus ->
                    AdTypeStatusDto(
                        appOpenStatus.adCount,
                    )
                }

            // The report is skipped only when all six are null; a single target with an entry is
            // enough to emit it.
            val cacheReportDto = if (banPhoneStatus == null &&
                banTabletStatus == null &&
                banMrecStatus == null &&
                itialStatus == null &&
                rewStatus == null &&
                appOpenStatus == null
            ) {
                null
            } else {
                AdRepositoryReportDto(
                    banPhoneStatus = banPhoneStatus,
                    banTabletStatus = banTabletStatus,
                    banMrecStatus = banMrecStatus,
                    ittStatus = itialStatus,
                    rewStatus = rewStatus,
                    appOpenStatus = appOpenStatus,
                )
            }

            return if (cacheReportDto != null) {
                SessionScopeDto(cache = cacheReportDto)
            } else {
                null
            }
        }
    }
}
