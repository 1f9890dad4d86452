/*
 * Broadcast receiver base keeping an onFinish callback and an abstract handle step.
 */
package app.livedata

import android.content.BroadcastReceiver
import android.content.Context

internal abstract class FinishReceiver(protected val onFinish: () -> Unit) : BroadcastReceiver() {

  abstract fun handle(context: Context)
}
