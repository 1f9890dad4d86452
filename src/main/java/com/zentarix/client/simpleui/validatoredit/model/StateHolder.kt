/*
 * Holds one current ValidationState and returns the new state after each change, so callers always
 * get the value just stored.
 */
package com.zentarix.client.simpleui.validatoredit.model

internal class StateHolder {

    private val state = StateCell<ValidationState>(IdleState.INSTANCE)

    fun reset(): ValidationState {
        return state.update { IdleState.INSTANCE }
    }

    fun setMinCount(minCount: Int): ValidationState {
        // A positive count starts a CountDownState, e.g. 3 gives CountDownState(3); zero or a
        // negative count falls back to idle.
        return state.update { minCount.takeIf { it > 0 }?.let(::CountDownState) ?: IdleState.INSTANCE }
    }

    fun setActive(active: Boolean): ValidationState {
        return state.update { state ->
            when {
                active -> CheckingState.INSTANCE
                state is CheckingState -> IdleState.INSTANCE
                else -> state
            }
        }
    }

    private class StateCell<T>(private var value: T) {
        fun update(block: (T) -> T): T {
            value = block(value)
            return value
        }
    }
}
