package deviceimages

import androidx.annotation.DrawableRes
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import images.CameraImageHelper

/** The picture of a wired connection stage for the model (CameraImageHelper's image indexes); a home camera's when none is known. */
@DrawableRes
fun deviceImageResource(model: CameraModelInfo?, imageIndex: Int): Int =
    CameraImageHelper.imageResource(model?.formFactor ?: CameraFormFactor.HOME, imageIndex)
