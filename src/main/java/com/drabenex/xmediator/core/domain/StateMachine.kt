package com.drabenex.xmediator.core.domain

/**
 * next() moves to the state that the current one gives for an action; an action that the current
 * state does not take is an invalid transition, reported to the callbacks registered for that pair.
 */
internal class StateMachine<Action>(
    var currentState: State<Action>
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

    fun next(action: Action, onTransition: () -> Unit) {
        val nextState = currentState.next(action)
        if (nextState != null) {
            currentState = nextState
            onTransition()
        } else {
            onInvalidTransition(currentState, action)
        }
    }

    fun onInvalidTransition(state: State<Action>, action: Any?) {
        notifyTransition(state, action)
    }
}
