/*
 * Single-method interface that changes custom properties through their builder.
 */
package com.drabenex.xmediator.core.api.entities

fun interface CustomPropertiesEditor {
    fun edit(builder: CustomProperties.Builder)
}
