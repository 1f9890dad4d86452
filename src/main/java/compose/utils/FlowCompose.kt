/*
 * Turns a StateFlow into Compose State that updates only while the lifecycle is at least
 * minActiveState.
 */
package compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.StateFlow

@Composable
fun <T> StateFlow<T>.collectWithLifecycleAsState(
    lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED
): State<T> {
    // Starts from the flow's current value so the first frame has data; the producer restarts when
    // the flow, lifecycle or minActiveState changes.
    return produceState(value, this, lifecycle, minActiveState) {
        this@collectWithLifecycleAsState.flowWithLifecycle(lifecycle, minActiveState)
            .collect { value = it }
    }
}
