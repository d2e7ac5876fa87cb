/*
 * Turns the loose adapter parameter map into an immutable AppLovinInitParams value, or an
 * InvalidConfiguration error when no usable sdk key is present. The parser converts every value to
 * a string and reads optional settings. Most flags are switches that count only when their key is
 * present. The four auto-retry switches work differently. Parse writes them into process-wide
 * companion fields, and isAutoRetryDisabled reads them later for each ad type. Their values
 * therefore reflect whichever parse call ran last.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.applovin.internal.appLovin

/**
 * Holds the settings for one initialization; an instance built by the parser always has a
 * non-blank sdkKey, and the nullable sets are null when their source keys are absent.
 */
data class AppLovinInitParams(
    val sdkKey: String,
    val userId: String?,
    val isTest: Boolean,
    val isVerbose: Boolean,
    val mediationName: String,
    val versionName: String?,
    val initializationAdUnits: Set<String>?,
    val categoryLogging: Category,
    val enableBlackScreenFixes: Boolean,
    val enableByPassInitValidation: Boolean,
    val adaptersCanBeDisabled: Boolean,
    val adaptersCanBeNotInitialized: Boolean,
    val adaptersDisabled: Set<String>?,
    val userSdkInitializedFlagDisabled: Boolean,
    val disableB2BAdUnitsToggle: Boolean,
    val enableInitAdUnitsToggle: Boolean,
    val disableB2BAdUnitsString: String?,
) {
    /**
     * The auto-retry switches live here rather than in the instance, so every caller in the
     * process shares them; they start as false and keep their last written values.
     */
    companion object {
        @JvmField
        var autoRetriesInterstitialDisabled: Boolean = false
        @JvmField
        var autoRetriesRewardedDisabled: Boolean = false
        @JvmField
        var autoRetriesBannerDisabled: Boolean = false
        @JvmField
        var autoRetriesAppOpenDisabled: Boolean = false

        /**
         * The when has no else branch, so a new AdType constant would stop this from compiling
         * until it is mapped to a switch.
         */
        fun isAutoRetryDisabled(adType: AdType): Boolean = when (adType) {
            AdType.INTERSTITIAL -> autoRetriesInterstitialDisabled
            AdType.REWARDED -> autoRetriesRewardedDisabled
            AdType.BANNER -> autoRetriesBannerDisabled
            AdType.APP_OPEN -> autoRetriesAppOpenDisabled
        }
    }

    internal object AppLovinInitParamsParser {
        fun parse(
            adapterParams: Map<String, Any>?,
            mediationProvider: String,
            pluginVersion: String?,
            logTag: Category
        ): Either<AdapterLoadError, AppLovinInitParams> {
            // A null map skips the whole block and falls through to the error; otherwise each
            // value goes through toString, so a Boolean true and the string "true" read the same.
            adapterParams?.mapValues { it.value.toString() }?.run {
                val sdkKey = get(SDK_KEY)
                val userId = get(ADAPTER_USER_ID)
                // toBoolean is true only for "true" in any letter case; "1", "yes" or a missing
                // key give false.
                val isTest = get(TEST)?.toBoolean() ?: false
                val isVerbose = get(VERBOSE)?.toBoolean() ?: false
                // Presence alone turns this on, so even a value of "false" enables it; the same
                // holds for every containsKey switch below.
                val enableBlackScreenFixes = containsKey(ADAPTER_APPLOVIN_FIX_BLACK_SCREEN)
                // Bypassing init validation is honored only when the caller logs under
                // Category.appLovin; any other category forces false.
                val enableByPassInitValidation =
                    if (logTag == Category.appLovin) containsKey(
                        ADAPTER_APPLOVIN_BYPASS_INIT_VALIDATION
                    )
                    else false
                // Comma-separated ids are trimmed and deduplicated, e.g. "a, b,a" becomes {a, b};
                // an empty value gives a set holding one empty string.
                val initializationAdUnits = get(INITIALIZATION_IDS)
                    ?.split(",")
                    ?.map(String::trim)
                    ?.toSet()
                val adaptersCanBeDisabled = containsKey(ADAPTER_MAX_ADAPTERS_CAN_BE_DISABLED)
                val adaptersCanBeNotInitialized = containsKey(ADAPTER_MAX_ADAPTERS_CAN_NOT_INITIALIZED)
                // Either the plain key or its adapter_max_ prefixed form disables the flag.
                val userSdkInitializedFlagDisabled =
                    containsKey(USE_SDK_INITIALIZED_FLAG_DISABLED) || containsKey(ADAPTER_USE_SDK_INITIALIZED_FLAG_DISABLED)
                // When either adapter switch is present, every key starting with adapter_max_ is
                // cut down to its middle, e.g. adapter_max_foo_disabled becomes foo. Keys without
                // the _disabled suffix keep the rest, so adapter_max_enable_init_ad_units
                // contributes enable_init_ad_units. With neither switch the set is null.
                val adaptersDisabled = when {
                    adaptersCanBeDisabled || adaptersCanBeNotInitialized -> {
                        keys.toSet()
                            .filter { it.startsWith(ADAPTER_MAX_PREFIX) }
                            .map { it.removePrefix(ADAPTER_MAX_PREFIX).removeSuffix(ADAPTER_DISABLED_SUFFIX) }
                            .toSet()
                    }

                    else -> null
                }
                val disableB2BAdUnitsString = get(DISABLED_B2B_AD_UNITS)
                val disableB2BAdUnitsToggle = containsKey(ADAPTER_DISABLE_B2B_ADUNITS)
                // These global writes run before the sdk key check, so a map rejected for a blank
                // key still changes the auto-retry switches.
                autoRetriesInterstitialDisabled = containsKey(ADAPTER_DISABLE_AUTO_RETRY_ITT)
                autoRetriesRewardedDisabled = containsKey(ADAPTER_DISABLE_AUTO_RETRY_REW)
                autoRetriesBannerDisabled = containsKey(ADAPTER_DISABLE_AUTO_RETRY_BAN)
                autoRetriesAppOpenDisabled = containsKey(ADAPTER_DISABLE_AUTO_RETRY_APO)
                val enableInitAdUnitsToggle = containsKey(ADAPTER_ENABLE_INIT_AD_UNITS)

                // A null, empty or whitespace-only key falls through to the InvalidConfiguration
                // error; the !! below relies on this check.
                if (sdkKey.isNullOrBlank().not()) {
                    return AppLovinInitParams(
                        sdkKey = sdkKey!!,
                        userId = userId,
                        isTest = isTest,
                        isVerbose = isVerbose,
                        mediationName = mediationProvider,
                        versionName = pluginVersion,
                        categoryLogging = logTag,
                        initializationAdUnits = initializationAdUnits,
                        enableBlackScreenFixes = enableBlackScreenFixes,
                        enableByPassInitValidation = enableByPassInitValidation,
                        adaptersCanBeDisabled = adaptersCanBeDisabled,
                        adaptersCanBeNotInitialized = adaptersCanBeNotInitialized,
                        adaptersDisabled = adaptersDisabled,
                        userSdkInitializedFlagDisabled = userSdkInitializedFlagDisabled,
                        disableB2BAdUnitsToggle = disableB2BAdUnitsToggle,
                        enableInitAdUnitsToggle = enableInitAdUnitsToggle,
                        disableB2BAdUnitsString = disableB2BAdUnitsString
                    ).success()
                }
            }
            return AdapterLoadError.InvalidConfiguration.error()
        }

        private const val SDK_KEY = "sdk_key"
        private const val ADAPTER_USER_ID = "adapter_user_id"
        private const val ADAPTER_APPLOVIN_FIX_BLACK_SCREEN = "adapter_applovin_fix_black_screen"
        private const val ADAPTER_APPLOVIN_BYPASS_INIT_VALIDATION =
            "adapter_applovin_bypass_init_validation"
        private const val TEST = "test"
        private const val VERBOSE = "verbose"
        private const val INITIALIZATION_IDS = "init_ad_units"
        private const val ADAPTER_MAX_ADAPTERS_CAN_BE_DISABLED = "adapter_max_adapters_can_be_disabled"
        private const val ADAPTER_MAX_ADAPTERS_CAN_NOT_INITIALIZED = "adapter_max_adapters_can_not_be_initialized"
        private const val USE_SDK_INITIALIZED_FLAG_DISABLED = "use_sdk_initialized_flag_disabled"
        private const val ADAPTER_USE_SDK_INITIALIZED_FLAG_DISABLED =
            "adapter_max_use_sdk_initialized_flag_disabled"
        private const val DISABLED_B2B_AD_UNITS = "disabled_b2b_ad_units"
        /**
         * This prefix both selects keys for adaptersDisabled and is stripped from them, so
         * changing it changes which names land in that set.
         */
        private const val ADAPTER_MAX_PREFIX = "adapter_max_"
        private const val ADAPTER_DISABLED_SUFFIX = "_disabled"
        private const val ADAPTER_DISABLE_B2B_ADUNITS = "adapter_max_disabled_b2b_ad_units"
        private const val ADAPTER_DISABLE_AUTO_RETRY_ITT = "adapter_max_disable_auto_retries_itt"
        private const val ADAPTER_DISABLE_AUTO_RETRY_REW = "adapter_max_disable_auto_retries_rew"
        private const val ADAPTER_DISABLE_AUTO_RETRY_BAN = "adapter_max_disable_auto_retries_ban"
        private const val ADAPTER_DISABLE_AUTO_RETRY_APO = "adapter_max_disable_auto_retries_apo"
        private const val ADAPTER_ENABLE_INIT_AD_UNITS = "adapter_max_enable_init_ad_units"
    }
}
