/*
 * Holds event preview settings under Gson field names and builds defaults from the display size.
 */
package app.preview

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName

data class EventPreviewParams(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("animationDelay") val animationDelay: Int,
    @SerializedName("qty") val qty: Int
) {
    companion object {
        private var cachedInstance: EventPreviewParams? = null

        fun fromContext(context: Context): EventPreviewParams {
            if (cachedInstance == null) {
                val size = Point()
                // If no WindowManager or display is available, size stays 0 by 0.
                ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay?.getSize(size)

                // Высота - одна треть от размера экрана по наибольшей стороне, но не более 360;
                // ширина -1 передаётся как есть.
                var shorterSizePreviewSize = Math.max(size.x, size.y) / 3
                // A zero size falls back to 360. 1920x1080 gives 640, which is capped to 360,
                // while 800x480 gives 266.
                if (shorterSizePreviewSize <= 0) {
                    shorterSizePreviewSize = 360
                }

                shorterSizePreviewSize = Math.min(shorterSizePreviewSize, 360)
                // The delay of 150 and count of 10 are fixed defaults.
                return EventPreviewParams(-1, shorterSizePreviewSize, 150, 10)
            }

            return cachedInstance!!
        }
    }
}
