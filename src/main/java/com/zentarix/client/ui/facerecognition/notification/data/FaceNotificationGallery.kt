package com.zentarix.client.ui.facerecognition.notification.data

import android.graphics.Color
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * "gallery": {
 *     "id": "100-zzz",
 *     "name": "Gallery Name",
 *     "color": "#fff000",
 * }
 */
@Keep
data class FaceNotificationGallery(
    val id: String?,
    val name: String?,
    @SerializedName("color")
    val rawColor: String?
) {

    // Expands the short "#rgb" form to "#rrggbb" before parsing
    fun fetchColor(): Int? = rawColor?.let { origin ->
        val regex = "#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])"
        val replacement = "#$1$1$2$2$3$3"
        // Only four-character values are expanded, e.g. "#abc" becomes "#aabbcc", and
        // Color.parseColor throws IllegalArgumentException on anything it cannot parse.
        val prepared = if (origin.length == 4) origin.replace(regex.toRegex(), replacement) else origin
        Color.parseColor(prepared)
    }
}
