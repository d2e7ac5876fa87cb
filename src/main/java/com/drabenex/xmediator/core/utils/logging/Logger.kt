/*
 * Contract for a log sink: suspending setup, and writing one entry whose timestamp may be null.
 */
package com.drabenex.xmediator.core.utils.logging

interface Logger {
    suspend fun init()
    fun log(timestamp: Long?, category: Category, level: Level, message: String)
}
