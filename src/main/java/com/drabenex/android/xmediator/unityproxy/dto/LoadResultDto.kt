package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * LoadResult for the bridge; its extras travel beside it where a callback hands them on.
 */
class LoadResultDto(
    val waterfallId: String,
    val lifecycleId: String,
    val instances: Array<InstanceDto>,
) {
    companion object {
        /**
         * Copies only the ids and instances; the LoadResult's extras are not carried here.
         */
        fun from(loadResult: LoadResult): LoadResultDto = LoadResultDto(
            waterfallId = loadResult.waterfallId,
            lifecycleId = loadResult.lifecycleId,
            instances = loadResult.toInstancesDtoArray(),
        )
    }
}
