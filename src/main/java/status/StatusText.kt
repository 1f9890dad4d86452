/*
 * Compose helper that maps attachment stages to string ids and recomposes with each stage the flow
 * emits. initialStage indexes AttachState.values(), so an index outside that array throws
 * ArrayIndexOutOfBoundsException on the first composition. The when must cover every AttachState,
 * so a new stage needs a string here before the code compiles.
 */
package status

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import app.camera.attach.CameraAttachment.AttachState
import com.extcam.cameraviewer.R
import kotlinx.coroutines.flow.Flow

/**
 * The connecting screen's text for the attachment's current stage; until the flow has given one,
 * the stage at [initialStage] (AttachState's order).
 */
@Composable
@StringRes
fun statusTextRes(statusFlow: Flow<AttachState>, initialStage: Int): Int =
    when (statusFlow.collectAsState(AttachState.values()[initialStage]).value) {
        AttachState.Unknown, AttachState.TokenNotUsed -> R.string.wizard_qr_method_step_4_status_progress_title
        AttachState.TokenAttached -> R.string.wizard_qr_method_step_4_status_progress_message
        AttachState.Complete -> R.string.wizard_qr_method_step_4_status_success_title
        AttachState.Timeout -> R.string.wizard_sn_method_timeout_header
        AttachState.Error -> R.string.wizard_sn_method_server_error
    }
