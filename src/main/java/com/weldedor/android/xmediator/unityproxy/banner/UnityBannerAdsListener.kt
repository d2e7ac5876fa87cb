/*
 * Callbacks for banner events, each naming its placement, with load and impression details passed
 * as DTOs.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto

interface UnityBannerAdsListener {
    fun onLoaded(placementId: String, loadResult: LoadResultDto)
    fun onImpression(placementId: String, impressionData: ImpressionDataDto)
    fun onClicked(placementId: String)
}
