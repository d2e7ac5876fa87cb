/*
 * An immutable record that pairs a numeric id with a name and a group.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class InitializationEntity(val id: Long, val name: String, val group: String)
