/*
 * Builds a stream of app details for the debugging report from the repository's app details and
 * user id. When the app details are null, it emits a single no-data value. Otherwise, each user id
 * emission produces a fresh snapshot that re-reads the advertising id, the value returned by
 * flushTrackingState and the consent data. flowOn moves the whole chain to the IO dispatcher, so
 * those reads run off the collector's context.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.tracking.TrackingFlushHandler
import com.drabenex.xmediator.core.utils.AdvertisingIdFetcher
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

internal class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: TrackingFlushHandler,
    private val advertisingIdRetriever: AdvertisingIdFetcher = AdvertisingIdFetcher(),
    private val consentRepository: ConsentRepository,
) {
    /**
     * flatMapLatest cancels the user id subscription for the previous details as soon as new
     * details arrive, so later snapshots use only the newest details.
     */
    fun execute(): Flow<AppInfoUI> = debuggingSuiteRepository.appDetails.flatMapLatest {
        if (it == null) {
            flowOf(AppInfoUI.noData())
        } else {
            debuggingSuiteRepository.userId.map { userId ->
                AppInfoUI(
                    appKey = it.appKey,
                    sdkVersion = "1.114.0",
                    bundleId = it.bundleId,
                    appVersion = it.appVersion,
                    ifa = advertisingIdRetriever.fetch(context),
                    xIfa = xIfaProvider.flushTrackingState(),
                    userId = userId ?: "N/D",
                    consentInformation = consentRepository.fetch(),
                )
            }
        }
    }.flowOn(Dispatchers.IO)
}
