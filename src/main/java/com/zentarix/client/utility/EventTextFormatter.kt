/*
 * Turns numeric event type codes into localized display text, optionally naming the camera, and
 * decides whether an event's camera has archive footage to play. formatEventText resolves strings
 * through the injected StringResources. Temperature events also format a numeric detail through
 * the injected TemperatureScale. hasActiveArchive reads the current camera snapshot from the
 * injected CamerasProvider. All three dependencies come from Koin through inject(), so each is
 * resolved lazily on first use rather than when the formatter is built.
 */
package com.zentarix.client.utility

import com.extcam.cameraviewer.R
import com.zentarix.client.model.TemperatureScale
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.kt.UiHelper
import com.zentarix.sdk.network.data.v5.isCloudArchiveActive
import com.zentarix.sdk.network.data.v5.isLocalArchiveActive
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.livedata.StringResources

class EventTextFormatter : KoinComponent {

    /**
     * Only hasActiveArchive reads this provider; formatting never touches it.
     */
    private val cameraViewModel: CamerasProvider by inject()
    private val stringResolver: StringResources by inject()
    private val temperatureScale: TemperatureScale by inject()

    /**
     * Picks one string resource per event code. Because noCameraName defaults to true, cameraName
     * is ignored unless the caller passes false. Codes 5 and 14 to 16, and any other unlisted
     * value, give null, so callers must handle a missing label. details is read only for codes 4
     * and 13.
     */
    fun formatEventText(
        eventType: Int,
        cameraName: String = "",
        noCameraName: Boolean = true,
        details: Any? = null
    ): CharSequence? = with(stringResolver) {
        return@with when (eventType) {
            0 -> if (noCameraName) {
                getString(R.string.cardview_EventName_Motion)
            } else {
                getString(R.string.cardview_EventNameWithCamera_Motion, cameraName)
            }

            1 -> if (noCameraName) {
                getString(R.string.cardview_EventName_On)
            } else {
                getString(R.string.cardview_EventNameWithCamera_On, cameraName)
            }

            2 -> if (noCameraName) {
                getString(R.string.cardview_EventName_Off)
            } else {
                getString(R.string.cardview_EventNameWithCamera_Off, cameraName)
            }

            3 -> if (noCameraName) {
                getString(R.string.cardview_EventName_Sound)
            } else {
                getString(R.string.cardview_EventNameWithCamera_Sound, cameraName)
            }

            4 -> {
                // details may be of any type: its toString is parsed as a Float, so "36.6" or
                // 36.6f both give 36.6, while null or an unparsable value such as "abc" falls back
                // to 0f rather than failing.
                val temperatureExtra: Float = details?.toString()?.toFloatOrNull() ?: 0f
                val temperatureString = temperatureScale.getTemperatureString(temperatureExtra)
                // The with-camera variant takes the temperature first and the camera name second,
                // which matches its format argument order.
                if (noCameraName)
                    getString(
                        R.string.cardview_EventName_Temperature,
                        temperatureString
                    )
                else
                    getString(
                        R.string.cardview_EventNameWithCamera_Temperature,
                        temperatureString,
                        cameraName
                    )
            }

            6 -> if (noCameraName) {
                getString(R.string.cardview_EventName_AlarmInput)
            } else {
                getString(R.string.cardview_EventNameWithCamera_AlarmInput, cameraName)
            }

            7 -> if (noCameraName) {
                getString(R.string.cardview_EventName_Motion_continues)
            } else {
                getString(R.string.cardview_EventNameWithCamera_Motion_continues, cameraName)
            }

            8 -> if (noCameraName) {
                getString(R.string.cardview_EventName_Motion_finished)
            } else {
                getString(R.string.cardview_EventNameWithCamera_Motion_finished, cameraName)
            }

            9 -> if (noCameraName) {
                getString(R.string.cardview_EventName_Sound_continues)
            } else {
                getString(R.string.cardview_EventNameWithCamera_Sound_continues, cameraName)
            }

            10 -> if (noCameraName) {
                getString(R.string.cardview_EventName_Sound_finished)
            } else {
                getString(R.string.cardview_EventNameWithCamera_Sound_finished, cameraName)
            }

            // Doorbell and snapshot events ignore both noCameraName and cameraName and always use
            // one generic text.
            11 -> getString(R.string.event_doorbell_rings)

            12 -> getString(R.string.txtEventSnapshot)

            // Parses details the same way as code 4, so a missing or unreadable value is formatted
            // as 0f through the temperature scale.
            13 -> {
                val temperatureExtra: Float = details?.toString()?.toFloatOrNull() ?: 0f
                val temperatureString = temperatureScale.getTemperatureString(temperatureExtra)
                // Only this branch runs its text through UiHelper.fromHtml before returning it.
                UiHelper.fromHtml(
                    if (noCameraName) {
                        getString(R.string.event_message_high_body_temperatur, temperatureString)
                    } else {
                        getString(
                            R.string.event_message_high_body_temperatur_with_camera_name,
                            temperatureString,
                            cameraName
                        )
                    }
                )
            }

            // For analytic codes 17 to 21, cameraName is passed as a format argument even when the
            // no-camera string is chosen; Java-style string formatting ignores surplus arguments.
            17 -> getString(
                if (noCameraName) R.string.analytic_event_name_crossing else R.string.analytic_event_name_crossing_detected_by,
                cameraName
            )

            18 -> getString(
                if (noCameraName) R.string.analytic_event_area_invasion else R.string.analytic_event_area_invasion_detected_by,
                cameraName
            )

            19 -> getString(
                if (noCameraName) R.string.analytic_event_area_tampering else R.string.analytic_event_area_tampering_detected_by,
                cameraName
            )

            20 -> getString(
                if (noCameraName) R.string.analytic_event_loitering else R.string.analytic_event_loitering_detected_by,
                cameraName
            )

            21 -> getString(
                if (noCameraName) R.string.analytic_event_object_removal else R.string.analytic_event_object_removal_detected_by,
                cameraName
            )

            else -> null
        }
    }

    /**
     * Returns false for codes 1, 2 and 4 without looking up the camera. For any other code it
     * reports true if either cloud or local archive is active. An unknown id, or a camera whose
     * LiveData holds no value yet, gives false.
     */
    fun hasActiveArchive(cameraId: String, eventType: Int): Boolean {
        // On, off and temperature events are never backed by archive footage
        if (eventType in listOf(1, 2, 4)) {
            return false
        }
        // Takes a single synchronous snapshot of the LiveData value and does not observe later
        // updates.
        val camera = cameraViewModel.getCameraAsLiveData(cameraId).liveData.value
        return camera?.let {
            it.isCloudArchiveActive == true || it.isLocalArchiveActive == true
        } ?: false
    }

    /**
     * Same as formatEventText with details left null, so the temperature codes 4 and 13 render 0f.
     */
    fun formatEventTextWithoutDetails(eventType: Int, cameraName: String, noCameraName: Boolean): CharSequence? {
        return formatEventText(eventType, cameraName, noCameraName)
    }
}
