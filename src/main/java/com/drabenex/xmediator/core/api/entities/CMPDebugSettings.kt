package com.drabenex.xmediator.core.api.entities

data class CMPDebugSettings(
    val cmpDebugGeography: CMPDebugGeography? = null,
) {
    // Prints the geography by its class name only.
    override fun toString(): String {
        // The geography objects have no own toString, so only the class name, e.g. "EEA", is
        // printed; null prints "null".
        return "CMPDebugSettings(cmpDebugGeography=${cmpDebugGeography?.let { it::class.simpleName }})"
    }
}
