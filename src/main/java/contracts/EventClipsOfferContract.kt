/*
 * Launches an ACTION_VIEW intent for the Uri, so whichever activity handles that address opens it.
 * parseResult ignores the returned intent and passes the code through unchanged, for example
 * RESULT_OK as -1.
 */
package contracts

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens the event-clips offer page at the given address; the result is the result code the offer
 * screen returned with.
 */
class EventClipsOfferContract : ActivityResultContract<Uri, Int>() {
    override fun createIntent(context: Context, input: Uri): Intent = Intent(Intent.ACTION_VIEW, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
}
