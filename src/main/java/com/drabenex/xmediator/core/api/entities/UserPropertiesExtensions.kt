/*
 * Lets the custom properties of a UserProperties be changed through an editor callback; Java sees
 * it as UserPropertiesExtensions.editCustomPropertiesOf.
 */
@file:JvmName("UserPropertiesExtensions")

package com.drabenex.xmediator.core.api.entities

@JvmName("editCustomPropertiesOf")
public fun UserProperties.editCustomProperties(editor: CustomPropertiesEditor): UserProperties {
    // Copies the current entries into a builder and lets the editor change them. It then replaces
    // customProperties and returns the same instance.
    val builder = CustomProperties.Builder(customProperties.all)
    editor.edit(builder)
    customProperties = builder.build()
    return this
}
