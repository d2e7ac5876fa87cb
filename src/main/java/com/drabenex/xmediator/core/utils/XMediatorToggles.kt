/*
 * Holds the toggle names most recently handed to setInternalToggles and answers, by exact name
 * lookup, whether a given toggle is on. Each named property and function checks one fixed string
 * against that set on every read, so its result changes as soon as a new set is stored. The
 * network-specific functions build their name from a fixed prefix plus a lowercased network or
 * adapter name. No toggle has a default of its own, so before the first call every toggle reads as
 * off.
 */
package com.drabenex.xmediator.core.utils

/**
 * Feature toggles sent by the backend as a list of names (init and settings replies); a toggle is on
 * only while its name is in the last list received.
 */
object XMediatorToggles {
    /**
     * Volatile so that a set stored by one thread is seen by readers on other threads. The field
     * is replaced whole, never changed in place, so a reader sees either the old set or the new
     * one, never a mix of both.
     */
    @Volatile
    private var toggles: Set<String> = emptySet()

    /**
     * The names of the toggles that are on.
     */
    val all: Set<String> get() = toggles

    /**
     * Replaces rather than merges, so any toggle left out of the new set turns off. For example,
     * storing {"close_delay"} after {"close_delay", "use_top_activity"} turns useTopActivity off
     * while closeDelay stays on.
     */
    fun setInternalToggles(toggles: Set<String>) {
        // toSet builds a new set, so later changes to a mutable set the caller passed do not reach
        // the stored toggles.
        this.toggles = toggles.toSet()
    }

    /**
     * Matching is exact and case-sensitive: "Close_Delay" does not turn closeDelay on.
     */
    private fun isOn(name: String) = name in toggles

    /**
     * Each getter runs isOn on every access and stores nothing, so the quoted strings are the
     * whole contract with the backend. Renaming a string here means the backend must send the new
     * name before that toggle can be on again.
     */
    val adRepositoryBannerEmptyCache: Boolean get() = isOn("ad_repository_banner_empty_cache")
    val adRepositoryBannerEnabled: Boolean get() = isOn("ad_repository_banner_enabled")
    val adapterInitTimeout: Boolean get() = isOn("adapter_init_timeout")
    val adapterVersionsEnabled: Boolean get() = isOn("adapter_versions_enabled")
    val bannerExponentialBackoffDisabled: Boolean get() = isOn("banner_exponential_backoff_disabled")
    val bannerImpressionErrorEnabled: Boolean get() = isOn("banner_impression_error_enabled")
    val bannerNetworkMissingImpression: Boolean get() = isOn("banner_network_missing_impression")
    val bannerRequestCancellingFixEnabled: Boolean get() = isOn("banner_request_cancelling_fix_enabled")
    val batchNotificationsEnabled: Boolean get() = isOn("batch_notifications_enabled")
    val carrierInfoEnabled: Boolean get() = isOn("carrier_info_enabled")
    val clearTimeControlCallbackOnCancel: Boolean get() = isOn("clear_time_control_callback_on_cancel")
    val closeDelay: Boolean get() = isOn("close_delay")
    val contextDisableDefaultProvider: Boolean get() = isOn("context_disable_default_provider")
    val debuggingSuiteHeliumAdapters: Boolean get() = isOn("debugging_suite_helium_adapters")
    val detectStrictModeViolationsEnabled: Boolean get() = isOn("detect_strict_mode_violations_enabled")
    val devicePropertiesEnabled: Boolean get() = isOn("device_properties_enabled")
    val excludeUnknownHostExceptionEnabled: Boolean get() = isOn("exclude_unknown_host_exception_enabled")
    val fullscreenCheckAdapterIsReady: Boolean get() = isOn("fullscreen_check_adapter_is_ready")
    val fullscreenRelaxedStateMachineEnabled: Boolean get() = isOn("fullscreen_relaxed_state_machine_enabled")
    val gdprAppliesByEconomicAreaEnabled: Boolean get() = isOn("gdpr_applies_by_economic_area_enabled")
    val hasConsentByHasUserConsentEnabled: Boolean get() = isOn("has_consent_by_has_user_consent_enabled")
    val hostSwitchingEnabled: Boolean get() = isOn("host_switching_enabled")
    val isAppOpenAdEnabled: Boolean get() = isOn("app_open_ad_enabled")
    val isApplicationErrorTrackingEnabled: Boolean get() = isOn("application_error_tracking_enabled")
    val isBannerBlockDescendantsFocusabilityEnabled: Boolean get() = isOn("banner_block_descendants_focusability_enabled")
    val isBannerManualLoadForceAutorefreshEnabled: Boolean get() = isOn("banner_manual_load_force_autorefresh_enabled")
    val isCMPConsentStringEnabled: Boolean get() = isOn("cmp_consent_string_enabled")
    val isCircuitBreakerEnabled: Boolean get() = isOn("circuit_breaker_enabled")
    val isCleanWaterfallCacheEnabled: Boolean get() = isOn("clean_waterfall_cache_enabled")
    val isConsentInformationEnabled: Boolean get() = isOn("consent_information_enabled")
    val isDebuggerSuiteEnabled: Boolean get() = isOn("debugger_suite_enabled")
    val isDebuggerSuiteShakeDetectionEnabled: Boolean get() = isOn("debugger_suite_shake_detection_enabled")
    val isDebuggingSuiteHeliumMetaAdapterEnabled: Boolean get() = isOn("debugging_suite_helium_meta_adapter_enabled")
    val isDebuggingSuiteToolsEnabled: Boolean get() = isOn("debugging_suite_tools_enabled")
    val isEmptyBatchFixEnabled: Boolean get() = isOn("empty_batch_fix_enabled")
    val isFastFirstImpressionEnabled: Boolean get() = isOn("fast_first_impression_enabled")
    val isFullscreenScreenshotsReportEnabled: Boolean get() = isOn("fullscreen_screenshots_report_enabled")
    val isIgnoreReportedEcpmZeroEnabled: Boolean get() = isOn("ignore_reported_ecpm_zero_enabled")
    val isInstanceSoftTimeoutEnabled: Boolean get() = isOn("instance_soft_timeout_enabled")
    val isLatencyFixDisabled: Boolean get() = isOn("latency_fix_disabled")
    val isLoomitDebuggingSuiteEnabled: Boolean get() = isOn("loomit_debugging_suite_enabled")
    val isMetaViaAdMobDebugEnabled: Boolean get() = isOn("meta_via_ad_mob_debug_enabled")
    val isNetworkAutorefreshConfigurationEnabled: Boolean get() = isOn("network_autorefresh_configuration_enabled")
    val isPurchasesNotificationEnabled: Boolean get() = isOn("purchases_notification_enabled")
    val isPurchasesNotifyUnconvertedEnabled: Boolean get() = isOn("purchases_notify_unconverted_enabled")
    val isPurchasesSegmentationEnabled: Boolean get() = isOn("purchases_segmentation_enabled")
    val isRequestBodyCompressionEnabled: Boolean get() = isOn("request_body_compression_enabled")
    val isSegmentationSessionStatsEnabled: Boolean get() = isOn("segmentation_session_stats_enabled")
    val isSettingsPreInitEnabled: Boolean get() = isOn("settings_pre_init_enabled")
    val isStatsFirstEcpmsEnabled: Boolean get() = isOn("stats_first_ecpms_enabled")
    val mediationAdapterConfigurationEnabled: Boolean get() = isOn("mediation_adapter_configuration_enabled")
    val reportedEcpmOverride: Boolean get() = isOn("reported_ecpm_override")
    val requestsCachingEnabled: Boolean get() = isOn("requests_caching_enabled")
    val resetMediationNameMappingsCache: Boolean get() = isOn("reset_mediation_name_mappings_cache")
    val sendCacheReport: Boolean get() = isOn("send_cache_report")
    val sendUserCustomPropertiesToAdapters: Boolean get() = isOn("send_user_custom_properties_to_adapters")
    val statsLocalEnabled: Boolean get() = isOn("stats_local_enabled")
    val trackingErrorEnabled: Boolean get() = isOn("tracking_error_enabled")
    val useTopActivity: Boolean get() = isOn("use_top_activity")
    val viewabilityObstructionDisabled: Boolean get() = isOn("viewability_obstruction_disabled")
    val viewabilityTransparencyDisabled: Boolean get() = isOn("viewability_transparency_disabled")
    val viewabilityTransparencyRestrictiveEnabled: Boolean get() = isOn("viewability_transparency_restrictive_enabled")

    /**
     * These read the same set through isOn as the properties above; being functions changes
     * nothing about when or how they are evaluated.
     */
    fun isAllowBannerReloadingEnabled(): Boolean = isOn("allow_banner_reloading_enabled")
    fun isDebuggingSuiteEventViewerEnabled(): Boolean = isOn("debugging_suite_event_viewer_enabled")
    fun isInstanceCachingAlreadyLoadedEnabled(): Boolean = isOn("instance_caching_already_loaded_enabled")
    fun isInstanceCachingEnabled(): Boolean = isOn("instance_caching_enabled")
    fun isInstanceCachingX3MOnlyEnabled(): Boolean = isOn("instance_caching_x3m_only_enabled")

    /**
     * Network toggles carry the network's name, e.g. "autorefresh_network_sdk_applovin".
     */
    fun autorefreshNetworkSdkEnabled(networkName: String): Boolean =
        isOn("autorefresh_network_sdk_${networkName.lowercase()}")

    /**
     * Kotlin's lowercase uses the invariant locale, so "AppLovin" checks
     * "track_network_sdk_banner_impression_applovin" whatever the device locale is.
     */
    fun trackNetworkSdkBannerImpressionEnabled(adapter: String): Boolean =
        isOn("track_network_sdk_banner_impression_${adapter.lowercase()}")

    /**
     * This uses the same prefix-plus-lowercased-name scheme as the banner check but its own
     * prefix, so banner and fullscreen impression tracking are toggled separately for each
     * network.
     */
    fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String): Boolean =
        isOn("track_network_sdk_fullscreen_impression_${networkName.lowercase()}")
}
