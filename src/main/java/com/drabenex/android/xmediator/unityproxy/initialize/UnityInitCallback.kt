/*
 * Receives the result of an initialization as a single InitResultDto.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto

interface UnityInitCallback {
    fun onInitCompleted(initResult: InitResultDto)
}
