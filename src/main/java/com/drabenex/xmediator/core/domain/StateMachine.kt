package com.drabenex.xmediator.core.domain

/**
 * Despite its name this only dispatches callbacks; currentState is held but never advanced by
 * next().
 */
internal class StateMachine<Action>(
    private var currentState: State<Action>
) {

    interface State<Action> {
        fun next(action: Action): State<Action>? = null
    }

    private val listeners = mutableSetOf<(currentState: State<Action>, it: Any?) -> Unit>()

    fun addTransition(
        state: State<Action>,
        it: Enum<*>?,
        invalidTransitionCallback: () -> Unit
    ) {
        // Each registered pair fires its callback when both the state and the action match by
        // equality.
        listeners.add { currentState, actualIt ->
            if (state == currentState && it == actualIt) {
                invalidTransitionCallback.invoke()
            }
        }
    }

    /**
     * Every listener sees every notification; with no matching pair nothing runs.
     */
    fun notifyTransition(currentState: State<Action>, it: Any?) {
        listeners.forEach { listener ->
            listener.invoke(currentState, it)
        }
    }
}
