/*
 * Data-binding adapters and helpers for face event list items. They load images with Picasso while
 * showing a progress view, choose a display name, format a relative time and tint a mark. They
 * also launch the player on an event's camera, with the event's timestamp highlighted.
 */
@file:JvmName("FaceEventBindings")

package ui.facenotify

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.databinding.BindingAdapter
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.utility.UiHelper
import com.zentarix.client.utility.kt.setVisible
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

internal fun visibilityOf(visible: Boolean?) =
    if (visible == true) View.VISIBLE else View.GONE

/**
 * With requireAll = false, a layout may set any subset of the three attributes, and the missing
 * ones arrive as null.
 */
@BindingAdapter(
    "imageUrl",
    "placeholder",
    "progress",
    requireAll = false
)
internal fun ImageView.loadImage(
    imageUrl: String?,
    @DrawableRes placeholder: Int?,
    progress: View?
) {
    // With no URL, only the placeholder is shown; a null placeholder passes 0, which leaves the
    // view with no image.
    if (imageUrl == null) {
        setImageResource(placeholder ?: 0)
        return
    }
    // The progress view is shown before loading and hidden again on both success and error.
    progress?.setVisible(true)
    Picasso.with(context)
        .load(imageUrl).also {
            placeholder?.let { pc -> it.placeholder(pc) }
        }
        .into(this, object : Callback {
            override fun onSuccess() {
                progress?.setVisible(false)
            }

            override fun onError() {
                progress?.setVisible(false)
            }

        })
}

fun FaceNotification.openCameraEvent(
    context: Context,
    camerasProvider: CamerasProvider,
    camerasContextHandler: CameraContextProvider
) {
    val cameraId = this.cameraId
    val timestamp = this.timestamp.time

    // The launcher tag embeds the notification id, and the player opens on the event's camera with
    // its timestamp passed as the highlighted range.
    val launcher = PlayerLauncher(
        "FaceEvent-${this.id}",
        camerasProvider,
        camerasContextHandler
    ).withCameraId(cameraId).withHighlightedRange(timestamp)
    launcher.start(context)


}

// First value unless blank, otherwise the second one, otherwise errorText
fun firstNonBlank(
    firstValue: String?,
    secondValue: String? = null,
    errorText: String = "—"
): String {
    // Only the first value is checked for blank. For example, ("  ", "p-7") gives "p-7", (null,
    // null) gives "—", and an empty second value is returned as is.
    val first = firstValue.takeUnless { it.isNullOrBlank() }
    return first ?: secondValue ?: errorText
}

@BindingAdapter("setDetails")
fun TextView.setDetails(faceNotification: FaceNotification) {
    this.text = firstNonBlank(
        faceNotification.personName,
        faceNotification.personId
    )
}

@BindingAdapter("setTimeText")
fun TextView.setTimeText(faceNotification: FaceNotification) {
    // The relative text is fixed at bind time, so FaceEventViewHolder.updateTime calls this again
    // to keep it current.
    this.text =
        AppUtils.formatTimeAgo(context, faceNotification.timestamp.time)
}

fun ImageView.setMark(@ColorInt colorInt: Int) {
    this.background = UiHelper.getColorFilteredDrawable(
        context,
        R.drawable.face_event_list_mark,
        colorInt
    )
}
