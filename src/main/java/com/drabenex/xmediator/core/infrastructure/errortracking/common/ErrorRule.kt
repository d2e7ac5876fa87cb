/*
 * Pairs a component name with the class-name prefixes used to attribute stack frames to it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

internal class ErrorRule(val component: String, val terms: Set<String>) {
    companion object {
        val applicationRule = ErrorRule("application", emptySet())
    }
}
