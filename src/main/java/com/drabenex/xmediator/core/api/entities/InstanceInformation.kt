/*
 * Describes one instance by id, name, classname and ecpm, with equality based on these values.
 */
package com.drabenex.xmediator.core.api.entities

public data class InstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float
)
