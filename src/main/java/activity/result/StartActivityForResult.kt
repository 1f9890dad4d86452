package activity.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * An [ActivityResultContract] to handle the most generic and default startActivityForResult
 * action, which takes an [Intent] as input and returns an [ActivityResult].
 */
class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {
    companion object {}

    override fun createIntent(context: Context, input: Intent): Intent {
        // The caller's intent is passed through unchanged, so the caller sets action, component
        // and extras.
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        // The result code is not interpreted; callers check it themselves.
        return ActivityResult(resultCode, intent)
    }
}
