/*
 * Bundles a session identifier, the partner list, two Long timeouts, per-key network mappings, a
 * remote config map and several configuration sections into one data class, so callers receive
 * them together.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.RetryPolicy
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration
import com.drabenex.xmediator.core.domain.tracking.TrackingConfig
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import java.util.ArrayList
import kotlin.time.Duration

/**
 * Nullable fields mark sections that may be absent, so readers must handle null; equals and
 * hashCode compare every field, including the contents of the mutable partners and abTests lists.
 */
internal data class InitResponse(
    val sessionId: String,
    val partners: ArrayList<Partner>,
    val initTimeout: Long,
    val auctionTimeout: Long,
    val stats: StatsConfiguration,
    val retryLoadConfiguration: RetryPolicy.EnabledRetry?,
    val economicArea: EconomicArea?,
    val remoteConfig: Map<String, Any>,
    val isTestDevice: Boolean,
    val pacingSleepDuration: Long,
    val maxSessionBackgroundTime: Duration?,
    val abTests: ArrayList<InitializationEntity>?,
    val adRepositoryConfig: AdRepositoryConfig?,
    val mappings: Map<String, MediationNetworkMapping>,
    val instanceCachingConfig: InstanceCachingConfig?,
    val eventsConfig: TrackingConfig?,
    val loggersConfiguration: LoggersConfiguration,
    val segmentationSessionConfiguration: SegmentationSessionConfiguration?,
    val scope: String?
)
