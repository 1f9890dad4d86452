/*
 * Loads ringtones through RingtoneLoader and, once loading finishes, publishes the resulting Uri
 * and String pairs as a RingtoneStore to the shared holder.
 */
package com.zentarix.client.utility

import android.content.Context
import android.net.Uri
import android.util.Pair
import app.device.AppStateHolder
import app.ringtone.RingtoneLoader
import app.ringtone.RingtoneStore

class RingtonesLoadTask(
    applicationContext: Context,
    private val ringtonesProviderHolder: AppStateHolder<RingtoneStore>,
) : RingtoneLoader(applicationContext) {
    override fun onPostExecute(result: List<Pair<Uri, String>>) {
        ringtonesProviderHolder.publish(RingtoneStore(result))
    }
}
