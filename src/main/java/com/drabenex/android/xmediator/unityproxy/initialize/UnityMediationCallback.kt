/*
 * Receives the result of mediation initialization as a single MediationResultDto.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto

interface UnityMediationCallback {
    fun onMediationInitCompleted(mediationResult: MediationResultDto)
}
