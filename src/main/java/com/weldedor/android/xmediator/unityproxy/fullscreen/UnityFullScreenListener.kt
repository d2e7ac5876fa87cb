/*
 * Callbacks for a fullscreen ad's load, show, show failure, impression, click and dismissal.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * Each call names its placement, and load, impression and show-error details come as DTOs.
 */
interface UnityFullScreenListener {
    fun onLoaded(placementId: String, loadResult: LoadResultDto)
    fun onFailedToShow(placementId: String, showError: ShowErrorDto)
    fun onShowed(placementId: String)
    fun onImpression(placementId: String, impressionData: ImpressionDataDto)
    fun onClicked(placementId: String)
    fun onDismissed(placementId: String)
}
