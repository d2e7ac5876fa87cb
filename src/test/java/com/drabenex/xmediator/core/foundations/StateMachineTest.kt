/*
 * Checks StateMachine. Each state object returns the next state for an action, or null when the
 * action is invalid in that state. next() moves to the returned state and runs the given
 * transition. For an invalid pair the state is kept, and only the callback registered for that
 * exact state and action through addTransition runs. Closed and Opened form a door that toggles
 * between the two.
 */
package com.drabenex.xmediator.core.foundations

import com.drabenex.xmediator.core.domain.StateMachine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class StateMachineTest {
    private enum class Door { Open, Close }

    /**
     * Closed accepts only Open. Any other action returns null, which marks the pair as invalid.
     */
    private object Closed : StateMachine.State<Door> {
        override fun next(action: Door) = if (action == Door.Open) Opened else null
    }

    private object Opened : StateMachine.State<Door> {
        override fun next(action: Door) = if (action == Door.Close) Closed else null
    }

    @Test
    fun `next moves to the state the current one gives and runs the transition`() {
        val machine = StateMachine<Door>(Closed)
        var ran = 0
        // Open is valid from Closed, so the lambda runs once and currentState becomes Opened.
        machine.next(Door.Open) { ran++ }
        assertSame(Opened, machine.currentState)
        assertEquals(1, ran)
    }

    @Test
    fun `an invalid action keeps the state and calls only the callback of that pair`() {
        val machine = StateMachine<Door>(Closed)
        val invalid = mutableListOf<String>()
        // Both invalid pairs get a callback, but only the one for the current state and the given
        // action (Closed, Close) is expected to fire.
        machine.addTransition(Closed, Door.Close) { invalid += "close while closed" }
        machine.addTransition(Opened, Door.Open) { invalid += "open while opened" }

        // The action is invalid in Closed, so this transition lambda is not run and "transition
        // ran" never appears.
        machine.next(Door.Close) { invalid += "transition ran" }

        assertSame(Closed, machine.currentState)
        assertEquals(listOf("close while closed"), invalid)
    }
}
