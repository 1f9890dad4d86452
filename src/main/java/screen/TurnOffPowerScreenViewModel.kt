/*
 * Carries the result of the turn-off step's attachment request to the later steps. The step writes
 * ScreenParams.attachment, and result() reads it back, with a failure kept as a failed Result and
 * not thrown.
 */
package screen

import androidx.lifecycle.ViewModel
import com.zentarix.sdk.network.data.v4.AttachmentToken

/**
 * Scoped to the turnOffPowerScreen destination, so it lives while the turn-off step stays on the
 * back stack: what the step hands on to the later wired steps.
 */
class TurnOffPowerScreenViewModel : ViewModel() {

    val screenParams = ScreenParams()

    /** The device's attachment as the turn-off step asked for it; null until it did. */
    fun result(): Result<AttachmentToken>? = screenParams.attachment

    class ScreenParams {
        var attachment: Result<AttachmentToken>? = null
    }
}
