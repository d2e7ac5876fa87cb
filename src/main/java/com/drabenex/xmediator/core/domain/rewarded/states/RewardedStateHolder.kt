/*
 * Builds the rewarded state machine and attaches the error callbacks it reports through. All
 * pairings of state, action and callback are made through addTransition in init, before anything
 * can use the exposed machine. Load and Show are each paired with several states, and Show uses
 * one of three callbacks depending on the state.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class RewardedStateHolder(
    notifyLoadErrorAlreadyUsed: () -> Unit,
    notifyShowErrorAlreadyUsed: () -> Unit,
    notifyShowErrorNotRequested: () -> Unit,
    notifyShowErrorLoading: () -> Unit,
) {
    /**
     * Starts at InitialStateTransition, whose next function leads on to the other state objects.
     */
    val machine = StateMachine<RewardedState>(InitialStateTransition)

    init {
        val load = RewardedState.Load
        machine.addTransition(RewardedShowingState.INSTANCE, load, notifyLoadErrorAlreadyUsed)
        machine.addTransition(RewardedClosedState.INSTANCE, load, notifyLoadErrorAlreadyUsed)
        // The toggle is read only here, once per holder. When it is on, Load in ReadyState and
        // ReadyStateTransition gets no already-used callback.
        if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
            machine.addTransition(ReadyState, load, notifyLoadErrorAlreadyUsed)
            machine.addTransition(ReadyStateTransition, load, notifyLoadErrorAlreadyUsed)
        }
        machine.addTransition(LoadTransition, load, notifyLoadErrorAlreadyUsed)
        machine.addTransition(RewardedFailedState.INSTANCE, load, notifyLoadErrorAlreadyUsed)
        machine.addTransition(LoadedState, load, notifyLoadErrorAlreadyUsed)
        machine.addTransition(RewardedLoadingState.INSTANCE, load, notifyLoadErrorAlreadyUsed)

        val show = RewardedState.Show
        machine.addTransition(RewardedShowingState.INSTANCE, show, notifyShowErrorAlreadyUsed)
        machine.addTransition(RewardedClosedState.INSTANCE, show, notifyShowErrorAlreadyUsed)
        machine.addTransition(LoadTransition, show, notifyShowErrorAlreadyUsed)
        machine.addTransition(RewardedFailedState.INSTANCE, show, notifyShowErrorAlreadyUsed)
        machine.addTransition(RewardedLoadingState.INSTANCE, show, notifyShowErrorAlreadyUsed)
        machine.addTransition(LoadedState, show, notifyShowErrorAlreadyUsed)
        // Show in the starting state reports not requested, and during ShowingStateTransition
        // reports loading. ReadyState and ReadyStateTransition get no Show pairing at all.
        machine.addTransition(InitialStateTransition, show, notifyShowErrorNotRequested)
        machine.addTransition(ShowingStateTransition, show, notifyShowErrorLoading)
    }

}
