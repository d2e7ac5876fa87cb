/*
 * Supplies at most one status entry, for the MetaViaAdMob partner, gated by an injectable check
 * that defaults to the XMediatorToggles flag. The partner list is ignored. Presence is decided by
 * loading the adapter class, while the SDK and adapter versions come from two separate BuildConfig
 * classes, each falling back to Unknown on its own.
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
 * Provides the [NetworkStatus] entry for the "Meta Audience Network via AdMob"
 * partner when enabled. It checks for the presence of the Facebook mediation
 * adapter by loading its class via reflection, and reads both the SDK and
 * adapter versions from their respective BuildConfig fields.
 */
internal class MetaViaAdMobNetworkStatusProvider(
  private val coroutineDispatchers: CoroutineDispatchers,
  private val isMetaViaAdMobDebugEnabled: () -> Boolean = ::isDebugEnabled,
) : NetworkStatusProvider {
  override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> =
    withContext(coroutineDispatchers.io) {
      // Partners are never consulted: when the check passes, the entry is built even if no partner
      // refers to it.
      if (!isMetaViaAdMobDebugEnabled()) return@withContext emptyList()

      listOf(addMetaViaAdMobAdapter())
    }

  private companion object {
    fun isDebugEnabled(): Boolean = XMediatorToggles.isMetaViaAdMobDebugEnabled

    /**
     * Both constants hold the same text. Log messages use ForClassNotFound, and the entry id and
     * name use ForPartnerId, so either can change alone.
     */
    const val ForClassNotFound: String = "MetaViaAdMob"

    const val ForPartnerId: String = "MetaViaAdMob"

    /**
     * ClassNotFoundException is caught before Exception, so a missing adapter is logged at debug
     * level and returns MissingAdapter without a reason.
     */
    fun addMetaViaAdMobAdapter(): NetworkStatus =
      try {
        Class.forName("com.google.ads.mediation.facebook.FacebookMediationAdapter")
        // Both version readers run as arguments here and catch their own Exceptions, so a failed
        // read gives Unknown instead of reaching the catches below.
        NetworkStatus.Successful(
          id = ForPartnerId,
          name = ForPartnerId,
          sdkVersion = readSdkVersion(),
          adapterVersion = readAdapterVersion(),
        )
      } catch (e: ClassNotFoundException) {
        XMediatorLogger.debug(Category.debuggingSuite) {
          "$ForClassNotFound adapter not found. Message: ${e.message}"
        }
        NetworkStatus.MissingAdapter(ForPartnerId, ForPartnerId)
      } catch (e: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
          "$ForClassNotFound adapter retrieval error. Message: ${e.message}"
        }
        NetworkStatus.MissingAdapter(
          ForPartnerId,
          ForPartnerId,
          "Failed to retrieve adapter info.",
        )
      }

    private fun readAdapterVersion(): String =
      try {
        val clazz = Class.forName("com.google.ads.mediation.facebook.BuildConfig")
        val field = clazz.getField("ADAPTER_VERSION")
        field.get(null) as String
      } catch (e: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
          "Failed to retrieve MetaViaAdMob adapter version. Message: ${e.message}"
        }
        "Unknown"
      }

    /**
     * Reads a static field, hence get(null); a failed cast to String lands in the same catch.
     */
    private fun readSdkVersion(): String =
      try {
        val clazz = Class.forName("com.facebook.ads.BuildConfig")
        val field = clazz.getField("VERSION_NAME")
        field.get(null) as String
      } catch (e: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
          "Failed to retrieve MetaViaAdMob SDK version. Message: ${e.message}"
        }
        "Unknown"
      }
  }
}
