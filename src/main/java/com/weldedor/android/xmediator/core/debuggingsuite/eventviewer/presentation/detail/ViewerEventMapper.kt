/*
 * Turns viewer event domain objects into UI models for the event viewer. toUI gives one list row
 * per event. toDetails gives one EventDetailsUI whose list repeats, for each placement, a header
 * built from its most recent event and then one history row per event. Both paths use the same
 * chip style/background choice and the same event-type string lookup, so an event type looks alike
 * in the list and the detail screen. The NetworkMappingService is held behind a Lazy, and
 * toDetails reads it only when a history row has timed adapter instances to map.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import androidx.annotation.StringRes
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.infrastructure.repositories.NetworkMappingService
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI

/**
 * Stateless apart from the lazily resolved mapping service, so one instance can map any number of
 * lists.
 */
@Suppress("StringShouldBeRawString")
internal class ViewerEventMapper(private val networkMappingService: Lazy<NetworkMappingService>) {

    /**
     * Maps events one to one and keeps their order, so the output index matches the input index;
     * an empty input gives an empty list.
     */
    fun toUI(events: List<ViewerEvent>): List<ViewerEventUI> =
        events.map {
            // The destructured pair is (text style resource, background drawable resource),
            // matching the order returned by getChipStyleAndBackground.
            val (chipStyle, chipBackground) = getChipStyleAndBackground(it.type)
            // Both names come from the first successful adapter result; when there is no load
            // result or no success, they are null and the matching label is hidden (GONE) below,
            // with the mediation text set to an empty string.
            val mediationName = it.loadResult?.firstSuccess?.information?.mediationKey?.name
            val networkName = (it.loadResult?.firstSuccess?.mappedNetworkName())
            ViewerEventUI(
                uuid = it.uuid,
                lifecycleId = it.lifecycleId,
                placementId = it.placementId,
                placementIdMaxLines = 1,
                timestamp = it.timestamp,
                drawableResId = when (it.adType) {
                    AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
                    AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
                    AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
                    AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
                },
                nameResourceId = getEventTypeTextResId(it.type),
                mediationName = mediationName.orEmpty(),
                mediationNameVisibility = if (mediationName != null) View.VISIBLE else View.GONE,
                adNetworkName = networkName,
                adNetworkNameVisibility = if (networkName != null) View.VISIBLE else View.GONE,
                style = chipStyle,
                chipBackground = chipBackground
            )
        }

    /**
     * Flattens every placement into one list: its header first, then its events, so the list holds
     * each placement's event count plus one entries per placement. An empty placement list gives
     * an EventDetailsUI with an empty list.
     */
    fun toDetails(list: List<PlacementDetails>): EventDetailsUI {
        return EventDetailsUI(
            list.flatMap { placement ->
                placement.events
                    .mapIndexed { index, event ->
                        val historyEventsCount = placement.events.size - index
                        val historyName = event.type.name
                        // Only AdapterLoadResult2.Timed instances become instance rows; other
                        // result kinds are dropped, and a null load result gives an empty list.
                        val historyAdNetworkInstancesDetail =
                            event.loadResult?.instances?.filterIsInstance<AdapterLoadResult2.Timed>()
                                ?.map {
                                    // The first access here resolves the lazy service; after that
                                    // the same instance is reused for every lookup, keyed by the
                                    // instance's mediation key value.
                                    val mapping = networkMappingService.value.getStoredNetworkMapping(it.information.mediationKey.value)
                                    ViewerEventInstanceUI.from(it, mapping)
                                } ?: emptyList()
                    // The number counts down from the list size, so three events get 3, 2, 1. The
                    // row at index 0 shows the bottom divider, and the row numbered 1 (the last
                    // one) gets the rounded-bottom background, the top divider and no dashed line.
                    // With a single event, that row gets all of these at once.
                    EventDetailHistoryUI(
                        eventNumber = historyEventsCount,
                        eventName = historyName,
                        instancesDetail = historyAdNetworkInstancesDetail,
                        bottomDividerVisibility = if (index == 0) View.VISIBLE else View.GONE,
                        backgroundResId = if (historyEventsCount == 1) R.drawable.com_weldedor_drawable_background_event_rounded_white_bottom else R.drawable.com_weldedor_drawable_background_event_white,
                        showDashedLine = historyEventsCount != 1,
                            topDividerVisibility = if (historyEventsCount == 1) View.VISIBLE else View.GONE
                    )
                }.let {
                    // Chip and icon reflect only the placement's most recent event, whatever the
                    // order of the history rows.
                    val (chipStyle, chipBackground) = getChipStyleAndBackground(placement.mostRecentEvent.type)
                    val header = EventDetailHeaderUI(
                        uuid = placement.uuid,
                        lifecycleId = placement.lifecycleId,
                        iconResId = when (placement.mostRecentEvent.adType) {
                            AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
                            AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
                            AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
                            AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
                        },
                        placementId = placement.placementId,
                        timestamp = placement.mostRecentEvent.timestamp,
                        chipText = getEventTypeTextResId(placement.mostRecentEvent.type),
                        chipTextStyle = chipStyle,
                        mediationName = placement.mediationName,
                        mediationNameVisibility = if (placement.mediationName != null) View.VISIBLE else View.GONE,
                        adNetworkName = placement.adNetworkName,
                        adNetworkNameVisibility = if (placement.adNetworkName != null) View.VISIBLE else View.GONE,
                        chipBackground = chipBackground
                    )

                    // Copying to a mutable list of the common EventDetailUI type lets the header,
                    // a different subtype, be inserted at position 0 ahead of the history rows.
                    it.toMutableList<EventDetailUI>().apply {
                        add(0, header)
                    }
                }
            }
        )
    }

    /**
     * Maps each event type to a (text style, chip background) pair in four colour groups: green,
     * yellow, red and gray. The when is exhaustive, so a new ViewerEvent.Type will not compile
     * until it is placed in a group.
     */
    @Suppress("CyclomaticComplexMethod")
    private fun getChipStyleAndBackground(type: ViewerEvent.Type): Pair<Int, Int> = when (type) {
        ViewerEvent.Type.Created,
        ViewerEvent.Type.MatchedRequest,
        ViewerEvent.Type.Impression,
        ViewerEvent.Type.Clicked,
        ViewerEvent.Type.AdReceivedFromBuffer,
        ViewerEvent.Type.EarnedReward -> Pair(
            R.style.DebuggingSuiteTheme_Text_Chip_Green,
            R.drawable.com_weldedor_drawable_chip_background_green
        )

        ViewerEvent.Type.StartedBuffering,
        ViewerEvent.Type.Loading -> Pair(
            R.style.DebuggingSuiteTheme_Text_Chip_Yellow,
            R.drawable.com_weldedor_drawable_chip_background_yellow
        )

        ViewerEvent.Type.FailedRequest,
        ViewerEvent.Type.UnmatchedRequest,
        ViewerEvent.Type.ImpressionError -> Pair(
            R.style.DebuggingSuiteTheme_Text_Chip_Red,
            R.drawable.com_weldedor_drawable_chip_background_red
        )

        ViewerEvent.Type.Closed,
        ViewerEvent.Type.Destroyed -> Pair(
            R.style.DebuggingSuiteTheme_Text_Chip_Gray,
            R.drawable.com_weldedor_drawable_chip_background_gray
        )
    }

    companion object {
        /**
         * Exposed on the companion so callers outside the mapper can resolve the same label. Some
         * types share a label: AdReceivedFromBuffer uses the matched-request string, and
         * StartedBuffering uses the loading string.
         */
        @StringRes
        fun getEventTypeTextResId(type: ViewerEvent.Type): Int =
            when (type) {
                ViewerEvent.Type.Created -> R.string.com_weldedor_string_event_type_created
                ViewerEvent.Type.MatchedRequest -> R.string.com_weldedor_string_event_type_matched_request
                ViewerEvent.Type.FailedRequest -> R.string.com_weldedor_string_event_type_failed_request
                ViewerEvent.Type.AdReceivedFromBuffer -> R.string.com_weldedor_string_event_type_matched_request
                ViewerEvent.Type.UnmatchedRequest -> R.string.com_weldedor_string_event_type_unmatched_request
                ViewerEvent.Type.Clicked -> R.string.com_weldedor_string_event_type_clicked
                ViewerEvent.Type.EarnedReward -> R.string.com_weldedor_string_event_type_earned_reward
                ViewerEvent.Type.StartedBuffering -> R.string.com_weldedor_string_event_type_loading
                ViewerEvent.Type.Loading -> R.string.com_weldedor_string_event_type_loading
                ViewerEvent.Type.Impression -> R.string.com_weldedor_string_event_type_impression
                ViewerEvent.Type.ImpressionError -> R.string.com_weldedor_string_event_type_impression_error
                ViewerEvent.Type.Closed -> R.string.com_weldedor_string_event_type_closed
                ViewerEvent.Type.Destroyed -> R.string.com_weldedor_string_event_type_destroyed
            }
    }
}
