/*
 * Adds debugging-suite status entries for a fixed set of adapters, but only when the
 * debuggingSuiteHeliumAdapters toggle is on and some partner matches by class name or id. Each
 * entry is resolved by reflection. Whether the adapter class loads decides between Successful and
 * MissingAdapter, and one BuildConfig string field supplies the version. No state is kept, so
 * every call re-checks toggles and classes on the IO dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.withContext

/**
 * Resolves the network status of the Chartboost Mediation (Helium) adapters.
 * When Helium is present among the partners, builds [NetworkStatus] entries for
 * the Chartboost and Google Bidding adapters, plus Meta Audience Network when
 * the meta adapter toggle is enabled.
 */
internal class HeliumAdaptersNetworkStatusProvider(
  private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusProvider {
  override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> =
    withContext(coroutineDispatchers.io) {
      // With the toggle off, the result is empty whatever the partners, so nothing is appended to
      // the mapped statuses.
      if (!XMediatorToggles.debuggingSuiteHeliumAdapters) return@withContext emptyList()

      // Either test is enough. A partner with id chartboost_mediation matches whatever its
      // classname, and a classname containing the fragment matches whatever its id. An empty
      // partner list gives false.
      val isHeliumPresent =
        partners.any {
          it.classname.contains("XMediatorHeliumMediationNetwork") ||
            it.id == "chartboost_mediation"
        }

      if (!isHeliumPresent) return@withContext emptyList()

      // The second toggle only appends the MetaAudience entry; ChartBoost and then GoogleBid
      // always come first, in this order.
      if (XMediatorToggles.isDebuggingSuiteHeliumMetaAdapterEnabled) {
        listOf(
          findAdapterStatus(ChartBoost, ChartBoostPackage, ChartBoostAdapter, ChartBoostVersionField),
          findAdapterStatus(GoogleBid, GoogleBidPackage, GoogleBidAdapter, GoogleBidVersionField),
          findAdapterStatus(MetaAudience, MetaAudiencePackage, MetaAudienceAdapter, MetaAudienceVersionField),
        )
      } else {
        listOf(
          findAdapterStatus(ChartBoost, ChartBoostPackage, ChartBoostAdapter, ChartBoostVersionField),
          findAdapterStatus(GoogleBid, GoogleBidPackage, GoogleBidAdapter, GoogleBidVersionField),
        )
      }
    }

  private companion object {
    const val ChartBoost: String = "ChartboostViaHelium"
    const val ChartBoostAdapter: String = "ChartboostAdapter"
    const val ChartBoostPackage: String = "com.chartboost.mediation.chartboostadapter"
    const val ChartBoostVersionField: String = "CHARTBOOST_MEDIATION_CHARTBOOST_ADAPTER_VERSION"

    const val GoogleBid: String = "GoogleBiddingViaHelium"
    const val GoogleBidAdapter: String = "GoogleBiddingAdapter"
    const val GoogleBidPackage: String = "com.chartboost.mediation.googlebiddingadapter"
    const val GoogleBidVersionField: String = "CHARTBOOST_MEDIATION_GOOGLE_BIDDING_ADAPTER_VERSION"

    const val MetaAudience: String = "MetaAudienceViaHelium"
    const val MetaAudienceAdapter: String = "MetaAudienceNetworkAdapter"
    const val MetaAudiencePackage: String = "com.chartboost.mediation.metaaudiencenetworkadapter"
    const val MetaAudienceVersionField: String = "CHARTBOOST_MEDIATION_META_AUDIENCE_NETWORK_ADAPTER_VERSION"

    /**
     * Loads packageName, a dot and adapterClass; for example, ChartBoostPackage and
     * ChartBoostAdapter give com.chartboost.mediation.chartboostadapter.ChartboostAdapter. The
     * name serves as both id and display name.
     */
    fun findAdapterStatus(
      name: String,
      packageName: String,
      adapterClass: String,
      versionField: String,
    ): NetworkStatus =
      try {
        Class.forName("$packageName.$adapterClass")
        // Only one field is read, so the same string fills both sdkVersion and adapterVersion.
        val version = readAdapterVersion(name, packageName, versionField)
        NetworkStatus.Successful(
          id = name,
          name = name,
          sdkVersion = version,
          adapterVersion = version,
        )
      } catch (e: ClassNotFoundException) {
        // A missing class is logged at debug level only. This catch must stay before the general
        // Exception catch, which would otherwise take it.
        XMediatorLogger.debug(Category.debuggingSuite) {
          "$name adapter not found. Message: ${e.message}"
        }
        NetworkStatus.MissingAdapter(name, name)
      } catch (e: Exception) {
        // Any other loading failure still yields MissingAdapter, but with a reason text and a
        // warning log.
        XMediatorLogger.warning(Category.debuggingSuite) {
          "$name adapter retrieval error. Message: ${e.message}"
        }
        NetworkStatus.MissingAdapter(name, name, "Failed to retrieve adapter info.")
      }

    /**
     * Reads a static field through get(null) on the package's BuildConfig. A missing class or
     * field, or a value that is not a String, gives Unknown, so a version failure never turns a
     * found adapter into MissingAdapter.
     */
    fun readAdapterVersion(name: String, packageName: String, versionField: String): String =
      try {
        Class.forName(packageName + ".BuildConfig").getField(versionField).get(null) as String
      } catch (e: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
          "Failed to retrieve $name SDK version. Message: ${e.message}"
        }
        "Unknown"
      }
  }
}
