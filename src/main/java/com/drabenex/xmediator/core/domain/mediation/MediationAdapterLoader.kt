/*
 * Prepares parameter maps for one ad network, runs its SDK initialization once for concurrent
 * callers, and asks the network for banner, interstitial, rewarded or app-open adapters. Each path
 * copies the caller's parameters, then adds the resolved consent and adapter flags, and drops null
 * values before the network sees them. initialize shares initJob and initResult between callers,
 * and the mutex protects the check and the launch. Adapter creation works only when the network is
 * a MediationNetwork; any other InitializableNetwork gets UnsupportedType.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.ConsentMapper
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterInitParams
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Consent and user properties are read again on each call, so every parameter map reflects their
 * state at that moment rather than at construction.
 */
internal class MediationAdapterLoader(
    val network: InitializableNetwork,
    val coroutineDispatchers: CoroutineDispatchers,
    val statsRepository: StatsRepository,
    val consentRepository: ConsentSnapshotProvider,
    val timeProvider: TimeProvider2,
    val userPropertiesService: UserPropertiesService,
) {

    /**
     * Held only while checking and launching initJob, not while joining it, so waiting callers do
     * not block each other behind the lock.
     */
    val mutex: Mutex = Mutex()
    /**
     * Unset until the first launch; the isInitialized checks in initialize come before any read of
     * it.
     */
    lateinit var initJob: Job
    /**
     * Written by the launched job. A stored Error is returned to later callers without a new
     * attempt. A stored Success leads to a fresh launch whenever the network again reports that it
     * is not initialized.
     */
    lateinit var initResult: Either<AdapterLoadError, Unit>

    suspend fun initialize(
        adapterInitParams: AdapterInitParams,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // These parameters are used only for the isInitialized query. The job builds them again,
        // so consent or user properties that change in between reach network.initialize.
        val adapterParams = buildAdapterParams(adapterInitParams)
        return when (val result = network.isInitialized(adapterParams.withoutNulls(), application)) {
            is Either.Error -> error(result.error)
            is Either.Success -> if (result.value) {
                success(Unit)
            } else {
                if (this::initResult.isInitialized && initResult is Either.Error) {
                    initResult
                } else {
                    mutex.withLock {
                        // A single initialization job runs at a time; callers wait on it
                        if (!this::initJob.isInitialized || !initJob.isActive) {
                            // The job runs in its own scope on the io dispatcher, so cancelling a
                            // waiting caller does not cancel it. A caller that arrives while the
                            // job is active skips the launch and joins that job.
                            initJob = CoroutineScope(coroutineDispatchers.io).launch {
                                initResult = network.initialize(buildAdapterParams(adapterInitParams).withoutNulls(), application, activityWeakReference)
                            }
                        }
                    }
                    // After the join, initResult holds what this job or an earlier one stored.
                    initJob.join()

                    initResult
                }
            }
        }
    }

    /**
     * Copies the init parameters so the caller's map stays unchanged, then puts consent, toggles,
     * optional custom properties and the user id on top. A later put replaces a value with the
     * same key.
     */
    private suspend fun buildAdapterParams(params: AdapterInitParams): Map<String, Any?> {
        val adapterParams: MutableMap<String, Any?> = params.parameters.toMutableMap()

        val consent = consentRepository.resolveConsent()
        val userProperties = userPropertiesService.userProperties

        // Include CMP-enriched consent and custom properties in adapter parameters
        ConsentMapper.putCmpEnrichedConsent(adapterParams, consent)
        ConsentMapper.putAdapterToggles(adapterParams)
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            adapterParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }
        // A null userId adds no key, so any adapter_user_id value already in params is kept.
        userProperties.userId?.let { adapterParams["adapter_user_id"] = it }
        return adapterParams
    }

    suspend fun createBannerAdapter(
        size: Banner.Size,
        params: Map<String, Any?>,
        application: Application,
        reference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> = when (val adapterNetwork = network) {
        is MediationNetwork -> {
            // Converts the public API size into the domain BannerSize that the network's banner
            // factory takes.
            val bannerSize = BannerSize.from(size)
            val enrichedParams = params.enrichWithCore3PConsent()
            adapterNetwork.createBannerAdapter(bannerSize, enrichedParams.withoutNulls(), application, reference)
        }

        else -> error(AdapterLoadError.UnsupportedType)
    }

    suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        reference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> = when (val adapterNetwork = network) {
        is MediationNetwork -> {
            val enrichedParams = params.enrichWithCore3PConsent()
            adapterNetwork.createInterstitialAdapter(enrichedParams.withoutNulls(), application, reference)
        }

        else -> error(AdapterLoadError.UnsupportedType)
    }

    suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        reference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> = when (val adapterNetwork = network) {
        is MediationNetwork -> {
            val enrichedParams = params.enrichWithCore3PConsent()
            adapterNetwork.createRewardedAdapter(enrichedParams.withoutNulls(), application, reference)
        }

        else -> error(AdapterLoadError.UnsupportedType)
    }

    suspend fun createAppOpenAdapter(
        params: Map<String, Any?>,
        application: Application,
        reference: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> = when (val adapterNetwork = network) {
        is MediationNetwork -> {
            // App-open differs from the other formats. Consent goes under the core keys from
            // toCoreMap instead of through ConsentMapper, custom properties are not added, and
            // toggles are matched by prefix below.
            val cmpConsent = consentRepository.resolveConsent()
            val enrichedParams = params.toMutableMap()

            enrichedParams.putAll(
                ConsentConfiguration(
                    hasUserConsent = cmpConsent.consentInformation.hasUserConsent,
                    doNotSell = cmpConsent.consentInformation.doNotSell,
                    economicArea = cmpConsent.economicArea,
                    isChildDirected = cmpConsent.consentInformation.isChildDirected
                ).toCoreMap()
            )

            // Every enabled toggle with the adapter prefix is passed on as a flag
            val adapters = enrichedParams.toMutableMap()
            // A toggle named adapter_x in XMediatorToggles.all becomes adapters["adapter_x"] =
            // true, which replaces any value the caller passed under that key.
            XMediatorToggles.all
                .filter { it.startsWith("adapter_") }
                .forEach { adapters[it] = true }

            adapterNetwork.createAppOpenAdapter(
                adapters.withoutNulls(),
                application,
                reference
            )
        }

        else -> error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Used for banner, interstitial and rewarded creation. Unlike buildAdapterParams, it adds no
     * adapter_user_id.
     */
    private suspend fun Map<String, Any?>.enrichWithCore3PConsent(): Map<String, Any?> {
        val cmpConsent = consentRepository.resolveConsent()
        val userProperties = userPropertiesService.userProperties
        val enrichedParams = this.toMutableMap()

        // Include CMP-enriched consent and custom properties in adapter parameters
        ConsentMapper.putCmpEnrichedConsent(enrichedParams, cmpConsent)
        ConsentMapper.putAdapterToggles(enrichedParams)
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            enrichedParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }
        return enrichedParams
    }

    /**
     * Networks take no null values, so entries whose value is null are left out.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.withoutNulls(): Map<String, Any> = filterValues { it != null } as Map<String, Any>

    /**
     * Only non-null fields are added, so an unknown consent answer leaves its key out instead of
     * writing false. With hasUserConsent = true and every other field null, the map holds one
     * entry. economicArea is stored by its value property, and LinkedHashMap keeps insertion
     * order.
     */
    private fun ConsentConfiguration.toCoreMap(): Map<String, Any> {
        val coreMap = LinkedHashMap<String, Any>()
        hasUserConsent?.let { coreMap["com_drabenex_xmediator_has_user_consent"] = it }
        doNotSell?.let { coreMap["com_drabenex_xmediator_do_not_sell"] = it }
        isChildDirected?.let { coreMap["com_weldedor_xmediator_is_child_directed"] = it }
        economicArea?.let { coreMap["com_drabenex_xmediator_economic_area"] = it.value }
        return coreMap
    }
}
