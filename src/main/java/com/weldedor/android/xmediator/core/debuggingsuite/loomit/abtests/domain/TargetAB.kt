/*
 * One forced A/B test: its numeric id and chosen group name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

data class TargetAB(val id: Int, val group: String)
