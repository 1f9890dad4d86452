/*
 * Keeps the current input method in Compose mutable state: getMode reads it and setMode overwrites
 * it with no check, so composables reading getMode recompose on change.
 */
package input.method

import androidx.compose.runtime.mutableStateOf

internal class InputMethodState(
    initialState: InputMethod,
    private val validator: (InputMethod) -> Boolean,
) : PeerConnectionClient {

    private val state = mutableStateOf(initialState)

    override fun getMode(): InputMethod {
        return state.value
    }
    
    fun setMode(newValue: InputMethod) {
        state.value = newValue
    }
}
