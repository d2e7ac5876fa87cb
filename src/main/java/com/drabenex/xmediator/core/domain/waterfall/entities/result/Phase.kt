/*
 * Wraps a phase name as a value compared by its content.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class Phase(val name: String)
