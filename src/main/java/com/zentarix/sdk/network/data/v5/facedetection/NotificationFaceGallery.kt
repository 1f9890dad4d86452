/*
 * Gallery record whose JSON color string is turned into an Android color int.
 */
package com.zentarix.sdk.network.data.v5.facedetection

import android.graphics.Color
import com.google.gson.annotations.SerializedName

class NotificationFaceGallery(
    val id: String?,
    val name: String?,
    @SerializedName("color") val rawColor: String?
) {
    /**
     * A null color gives null, but an unparseable string makes Color.parseColor throw
     * IllegalArgumentException.
     */
    fun fetchColor(): Int? = rawColor?.let(Color::parseColor)
}
