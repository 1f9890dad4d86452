/*
 * Reads dimension resources via the application context as pixel values scaled to display metrics.
 */
package app.livedata

import android.content.Context
import androidx.annotation.DimenRes

class ResourceDimens(private val applicationContext: Context) {

  /** @param dimenResId ресурс размера */
  fun getDimen(@DimenRes dimenResId: Int): Float = applicationContext.resources.getDimension(dimenResId)
}
