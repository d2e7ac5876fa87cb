/*
 * The possible states of an initialization, including not attempted and still running.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class InitializationState {
    NOT_ATTEMPTED,
    INITIALIZING,
    INITIALIZED,
    FAILED,
}
