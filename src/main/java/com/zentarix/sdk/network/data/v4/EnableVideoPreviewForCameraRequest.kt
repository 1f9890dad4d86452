/*
 * Request body that inverts its argument: enabling preview (true) sends off=false.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.annotations.SerializedName

@Suppress("RedundantConstructorKeyword")
class EnableVideoPreviewForCameraRequest constructor(value: Boolean) {
    @SerializedName("off")
    val off: Boolean = !value
}
