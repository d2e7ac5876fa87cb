/*
 * Reports device memory and, at higher info levels, this app's memory use, as a map from property
 * keys to whole numbers (mostly megabytes). attach caches the ActivityManager and fills one reused
 * ActivityManager.MemoryInfo snapshot. collectProperties refreshes that snapshot at most every
 * three seconds and builds the map from it. An InfoLevel with ordinal 2 or more adds Java runtime
 * figures, and ordinal 3 or more adds per-category Debug stats. close drops the snapshot
 * reference.
 */
package com.drabenex.android.xmediator.device_properties.device.memory

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Debug
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyKey
import com.drabenex.android.xmediator.device_properties.domain.toKey

class MemoryProperties : DeviceInfoProvider {
    private val defaultInfoLevel = InfoLevel.LOW
    private val refreshIntervalMs = 3000L

    /**
     * A single instance is filled in place by getMemoryInfo, so every refresh overwrites the
     * previous figures.
     */
    private var memoryInfo: ActivityManager.MemoryInfo? = ActivityManager.MemoryInfo()
    private var activityManager: ActivityManager? = null
    private var lastRefreshTime: Long = 0

    override fun attach(application: Application) {
        activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager?.getMemoryInfo(memoryInfo)
    }

    override fun close() {
        memoryInfo = null
    }

    override fun collectProperties(infoLevel: InfoLevel): Map<String, Any> {
        // lastRefreshTime starts at 0, so the first call always refreshes. After a refresh at
        // t=10000, a call at t=12500 reuses the snapshot and a call at t=13001 refreshes it.
        if (System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs) {
            lastRefreshTime = System.currentTimeMillis()
            activityManager?.getMemoryInfo(memoryInfo)
        }
        // UNSET is treated as LOW, so it never reaches the ordinal checks below.
        val metricLevel = if (infoLevel == InfoLevel.UNSET) defaultInfoLevel else infoLevel
        // Byte counts divided by 1048576 become truncated MiB, so 3221225472 gives 3072.
        // Percentages divide as doubles before truncating, so 1.5 GiB free of 3 GiB gives 50. The
        // maps are joined with +, so a key in a later map replaces the same key in an earlier one.
        return memoryInfo?.let { info ->
            mapOf(
                toKey(PropertyKey.MEMORY_TOTAL) to (info.totalMem / 1048576L).toInt(),
                toKey(PropertyKey.MEMORY_FREE) to (info.availMem / 1048576L).toInt(),
                toKey(PropertyKey.MEMORY_FREE_PERCENTAGE) to ((info.availMem.toDouble() / info.totalMem) * 100).toInt(),
                toKey(PropertyKey.MEMORY_THRESHOLD) to (info.threshold / 1048576L).toInt()
            ) + (if (metricLevel.ordinal >= 2) {
                // App runtime metrics from the third info level on
                val runtime = Runtime.getRuntime()
                // Heap the runtime has reserved minus its free part gives the bytes this process's
                // Java heap is actually using.
                val appMemory = runtime.totalMemory() - runtime.freeMemory()
                mapOf(
                    toKey(PropertyKey.MEMORY_APP_USAGE) to (appMemory / 1048576L).toInt(),
                    toKey(PropertyKey.MEMORY_APP_FREE_PERCENTAGE) to (((runtime.maxMemory().toDouble() - appMemory) / runtime.maxMemory()) * 100).toInt(),
                    toKey(PropertyKey.MEMORY_APP_MAX) to (runtime.maxMemory() / 1048576L).toInt(),
                )
            } else emptyMap()) + (if (metricLevel.ordinal >= 3) {
                // Detailed memory stats from the fourth info level on
                val memoryStatsInfo = Debug.MemoryInfo()
                Debug.getMemoryInfo(memoryStatsInfo)
                // Stat values are strings in kB, so dividing by 1024 gives MiB. Unmapped stats are
                // filtered out before mapKeys, or they would all collapse onto one empty key.
                // summary.total-pss maps to MEMORY_APP_USAGE and, being added last, overrides the
                // runtime-based figure.
                memoryStatsInfo.memoryStats
                    .filterNot { it.statKeyToMetric().isEmpty() }
                    .mapValues { (it.value.toLong() / 1024).toInt() }
                    .mapKeys { it.statKeyToMetric() }
            } else emptyMap())
        }.orEmpty()
    }

    /**
     * Translates a Debug memory stat name into a property key, returning an empty string for any
     * stat that should not be reported.
     */
    private fun Map.Entry<String, *>.statKeyToMetric() = when (key) {
        "summary.java-heap" -> toKey(PropertyKey.MEMORY_HEAP_JAVA_USAGE)
        "summary.total-pss" -> toKey(PropertyKey.MEMORY_APP_USAGE)
        "summary.native-heap" -> toKey(PropertyKey.MEMORY_HEAP_NATIVE_USAGE)
        "summary.code" -> toKey(PropertyKey.MEMORY_HEAP_CODE_USAGE)
        "summary.stack" -> toKey(PropertyKey.MEMORY_HEAP_STACK_USAGE)
        "summary.graphics" -> toKey(PropertyKey.MEMORY_HEAP_GRAPHIC_USAGE)
        "summary.private-other" -> toKey(PropertyKey.MEMORY_HEAP_OTHER_USAGE)
        "summary.system" -> toKey(PropertyKey.MEMORY_HEAP_SYSTEM_USAGE)
        else -> ""
    }
}
