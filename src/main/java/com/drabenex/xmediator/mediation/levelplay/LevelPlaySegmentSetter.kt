/*
 * Builds a LevelPlay segment from a loosely typed parameter map and pushes it to the SDK only when
 * its contents differ from the last segment pushed. configure fills a fresh segment through
 * type-checked setters, compares the resulting segment data with the cached list, then sets the
 * segment, logs it and stores it as the new cache. A second pass over the same map counts every
 * property that passed its type check, so a count larger than what the segment kept can be logged.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.segment.LevelPlaySegment

object LevelPlaySegmentSetter {

    /**
     * Segment data from the last push; it starts empty, so on the first call a map that yields no
     * properties matches it and nothing is sent.
     */
    private var lastAppliedConfig: ArrayList<Pair<String, String>> = ArrayList()

    fun configure(params: Map<String, Any?>) {
        val levelPlaySegment = LevelPlaySegment()
        assignSegmentProperties(levelPlaySegment, params)

        val newSegment = levelPlaySegment.segmentData

        // Equal lists mean this segment was already pushed, so setSegment, both logs and the cache
        // update are all skipped.
        if (newSegment == lastAppliedConfig) {
            return
        }

        LevelPlay.setSegment(levelPlaySegment)
        XMediatorLogger.info(Category.levelPlay) { "Set segment: $newSegment" }

        val totalUserProperties = getMappedSegmentProperties(params)
        // Example: paying=true, level=3 and custom keys a and b give four mapped entries; if the
        // segment data lists only three, this debug line reports the full mapped list.
        if (totalUserProperties.size > newSegment.size) {
            XMediatorLogger.debug(Category.levelPlay) { "Segment custom properties are exceeded: $totalUserProperties" }
        }

        lastAppliedConfig = newSegment
    }

    /**
     * Keys other than the four known names become custom properties; a value of the wrong type is
     * skipped silently, so a level passed as a Long is not an Int and is ignored.
     */
    private fun assignSegmentProperties(levelPlaySegment: LevelPlaySegment, params: Map<String, Any?>) {
        params.forEach { (key, value) ->
            when (key) {
                "paying" -> setPaying(levelPlaySegment, value)
                "iap_total" -> setIapTotal(levelPlaySegment, value)
                "level" -> setLevel(levelPlaySegment, value)
                "segment_name" -> setSegmentName(levelPlaySegment, value)
                else -> setCustomProperty(levelPlaySegment, key, value)
            }
        }
    }

    private fun setPaying(levelPlaySegment: LevelPlaySegment, value: Any?) {
        if (value is Boolean) {
            levelPlaySegment.paying = value
        }
    }

    private fun setLevel(levelPlaySegment: LevelPlaySegment, value: Any?) {
        if (value is Int) {
            levelPlaySegment.level = value
        }
    }

    private fun setIapTotal(levelPlaySegment: LevelPlaySegment, value: Any?) {
        if (value is Double) {
            levelPlaySegment.iapTotal = value
        }
    }

    private fun setSegmentName(levelPlaySegment: LevelPlaySegment, value: Any?) {
        if (value is String) {
            levelPlaySegment.segmentName = value
        }
    }

    private fun setCustomProperty(levelPlaySegment: LevelPlaySegment, key: String, value: Any?) {
        if (value is String) {
            levelPlaySegment.setCustom(key, value)
        }
    }

    /**
     * Applies the same key and type filters as assignSegmentProperties, so its count can be
     * compared with the segment data; non-string values are rendered with toString.
     */
    private fun getMappedSegmentProperties(params: Map<String, Any?>): List<Pair<String, String>> {
        val mappedUserProperties = mutableListOf<Pair<String, String>>()
        params.forEach { (key, value) ->
            when (key) {
                "paying" -> {
                    if (value is Boolean) {
                        mappedUserProperties.add(key to value.toString())
                    }
                }

                "iap_total" -> {
                    if (value is Double) {
                        mappedUserProperties.add(key to value.toString())
                    }
                }

                "level" -> {
                    if (value is Int) {
                        mappedUserProperties.add(key to value.toString())
                    }
                }

                "segment_name" -> {
                    if (value is String) {
                        mappedUserProperties.add(key to value)
                    }
                }

                else -> {
                    if (value is String) {
                        mappedUserProperties.add(key to value)
                    }
                }
            }
        }
        return mappedUserProperties
    }
}
