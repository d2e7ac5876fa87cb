/*
 * Loads and saves the segmentation session configuration; the DataStore implementation returns the
 * default when loading finds nothing usable.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationSessionConfiguration

interface SegmentationStatsRepository {

    suspend fun loadConfiguration(): SegmentationSessionConfiguration

    suspend fun saveConfiguration(
        configuration: SegmentationSessionConfiguration
    )
}
