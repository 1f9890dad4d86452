/*
 * Describes which events to request. Fields carry Gson wire names for JSON, and the class is
 * Parcelable so a filter can travel inside an Android Parcel. writeToParcel and the CREATOR's
 * createFromParcel must stay in lockstep. Each nullable value is written as a presence flag (0 for
 * null, 1 for present) followed by its data, and each collection as its size followed by its
 * elements. The reader consumes values in exactly the order the writer emits them, so any added,
 * removed or reordered field needs the same change in both methods.
 */
package com.zentarix.sdk.network.data.v5

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.EventSource
import java.util.Date
import java.util.LinkedHashSet

/**
 * @param user User unique identifier
 * @param startTime Start time of requested events interval
 * @param endTime End time of requested events interval
 * @param eventTypes Explicit list of available allowed events types
 * @param delivered Filters events that should be shown in user GUI or push notification etc.
 * @param skip Number of first objects in result set that will be ignored.
 *             Will be used along with required parameter limit
 * @param limit Maximum number of objects that will be returned
 * @param sources List of events sources
 * @param lang User language, needs for localization
 * @param sortByTime Defines sort order by event_time. Default is "desc".
 */
data class EventsFilter(
    @SerializedName("user") val user: String? = null,
    @SerializedName("start_time") val startTime: Date? = null,
    @SerializedName("end_time") val endTime: Date? = null,
    @SerializedName("types") val eventTypes: Set<String>? = null,
    @SerializedName("delivered") val delivered: Boolean? = null,
    @SerializedName("skip") val skip: Int? = null,
    @SerializedName("limit") val limit: Int? = null,
    @SerializedName("sources") val sources: List<EventSource>? = null,
    @SerializedName("lang") val lang: String? = null,
    @SerializedName("sort_by_time") val sortByTime: String = "desc"
) : Parcelable {
    /**
     * Event type strings that can be placed in eventTypes.
     */
    companion object {
        const val MOTION_STARTED_EVENT = "motion/started"
        const val SOUND_STARTED_EVENT = "sound/started"
        const val DOORBELL_CALL_STARTED_EVENT = "doorbell/call/started"
        const val STATUS_OFFLINE_EVENT = "status/offline"
        const val STATUS_ONLINE_EVENT = "status/online"
        const val SENSOR_ALERT_STARTED_EVENT = "sensor/alert/started"
        const val SENSOR_VALUE_CHANGED_EVENT = "sensor/value_changed"
        const val HIGH_BODY_TEMPERATURE_EVENT = "thermal/high_body_temperature"
        const val ANALYTICS_TAMPERING_GLOBAL_SCENE_CHANGE_STARTED =
            "analytics/tampering/global_scene_change/started"
        const val ANALYTICS_TAMPERING_IMAGE_TOO_DARK_STARTED =
            "analytics/tampering/image_too_dark/started"
        const val ANALYTICS_TAMPERING_IMAGE_TOO_BRIGHT_STARTED =
            "analytics/tampering/image_too_bright/started"
        const val ANALYTICS_TAMPERING_SIGNAL_LOSS_STARTED =
            "analytics/tampering/signal_loss/started"
        const val ANALYTICS_TAMPERING_IMAGE_TOO_BLURRY_STARTED =
            "analytics/tampering/image_too_blurry/started"
        const val ANALYTICS_OBJECT_REMOVAL_STARTED = "analytics/object_removal/started"
        const val ANALYTICS_LINE_CROSSING_STARTED = "analytics/line_crossing/started"
        const val ANALYTICS_AREA_INVASION_STARTED = "analytics/area_invasion/started"
        const val ANALYTICS_LOITERING_STARTED = "analytics/loitering/started"

        /**
         * Groups the five tampering type strings so callers can test membership or pass them all
         * at once.
         */
        val tamperingEvents = setOf(
            ANALYTICS_TAMPERING_GLOBAL_SCENE_CHANGE_STARTED,
            ANALYTICS_TAMPERING_IMAGE_TOO_DARK_STARTED,
            ANALYTICS_TAMPERING_IMAGE_TOO_BRIGHT_STARTED,
            ANALYTICS_TAMPERING_SIGNAL_LOSS_STARTED,
            ANALYTICS_TAMPERING_IMAGE_TOO_BLURRY_STARTED
        )

        @JvmField
        val CREATOR: Parcelable.Creator<EventsFilter> =
            object : Parcelable.Creator<EventsFilter> {
                override fun createFromParcel(parcel: Parcel): EventsFilter {
                    // Arguments are read positionally in the same order writeToParcel writes them.
                    // If one read is skipped or moved, every later value shifts and is misread.
                    return EventsFilter(
                        parcel.readString(),
                        parcel.readSerializable() as Date?,
                        parcel.readSerializable() as Date?,
                        if (parcel.readInt() != 0) {
                            val len = parcel.readInt()
                            // LinkedHashSet keeps the elements in the order they were read, which
                            // is the order the writer iterated eventTypes.
                            val set = LinkedHashSet<String>(len)
                            repeat(len) {
                                set.add(parcel.readString())
                            }
                            set
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            // The value after the flag is 1 or 0. For delivered = false the parcel
                            // holds 1, 0, which reads back as false rather than null.
                            parcel.readInt() != 0
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            parcel.readInt()
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            val len = parcel.readInt()
                            // List(len) calls the creator len times in sequence, so the sources
                            // come back in the order they were written.
                            List(len) {
                                EventSource.CREATOR.createFromParcel(parcel)
                            }
                        } else {
                            null
                        },
                        parcel.readString(),
                        parcel.readString()!!
                    )
                }

                // Returns an array of nulls that the framework fills itself.
                override fun newArray(size: Int): Array<EventsFilter?> = arrayOfNulls(size)
            }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * with(out) routes every write call to out. The layout here is exactly what createFromParcel
     * expects.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(user)
        writeSerializable(startTime)
        writeSerializable(endTime)
        if (eventTypes == null) {
            // A null field writes only the 0 flag and no value. For example, skip = null gives 0,
            // while skip = 20 gives 1, 20.
            writeInt(0)
        } else {
            writeInt(1)
            // The size comes before the elements so the reader knows how many strings to consume.
            writeInt(eventTypes.size)
            eventTypes.forEach {
                writeString(it)
            }
        }
        if (delivered == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (delivered) 1 else 0)
        }
        if (skip == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(skip)
        }
        if (limit == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(limit)
        }
        if (sources == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(sources.size)
            sources.forEach {
                // Each source writes itself into the same parcel, using the flags passed to this
                // call.
                it.writeToParcel(out, flags)
            }
        }
        // Parcel.writeString accepts null, so lang needs no presence flag.
        writeString(lang)
        writeString(sortByTime)
    }
}
