/*
 * Attributes a stack trace to a component: the first frame whose class name starts with any term
 * of a registered rule picks that rule, else the application rule, or null when that toggle is
 * off.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.NetworkSdkRegistry
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ErrorAttributionService(
    private val rulesRepository: NetworkSdkRegistry
) {
    fun findRule(stacktrace: Array<StackTraceElement>): ErrorRule? {
        // Frames are the outer loop, so the earliest matching frame wins; for that frame, registry
        // order decides between rules.
        stacktrace.forEach { element ->
            NetworkSdkRegistry.networkSdkPackages.forEach { rule ->
                if (rule.terms.any { element.className.startsWith(it) }) {
                    return rule
                }
            }
        }

        return if (XMediatorToggles.isApplicationErrorTrackingEnabled) ErrorRule.applicationRule else null
    }
}
