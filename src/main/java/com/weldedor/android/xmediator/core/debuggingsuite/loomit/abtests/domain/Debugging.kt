/*
 * Holds an excludeEps flag, false by default, plus forced A/B targets.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

data class Debugging(val excludeEps: Boolean = false, val targetedABs: List<TargetAB>)
