/*
 * Turns the JSON "timeline" array into an ArchiveRecordsList by merging a segment into the current
 * one when it has the same type and playback flag and starts no later than 200 ms after the
 * current one ends. The loop keeps one open record (start, duration, type, flag). It either
 * extends that record or adds it to the list and opens a new one. The last record is added after
 * the loop. Start times go to Date as milliseconds.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v5.ArchiveRecord
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList

import java.lang.reflect.Type
import java.util.Date

class ArchiveRecordListDeserializer : JsonDeserializer<ArchiveRecordsList> {

    companion object {
        private const val KEY_TIMELINE = "timeline"
        private const val KEY_DURATION = "duration"
        private const val KEY_START = "start_time"
        private const val KEY_PLAYBACK_ALLOWED = "playback_allowed"
        private const val KEY_TYPE = "type"

        /* Мы можем считать, что если между таймлайнами разница меньше чем продолжительность одного кадра,
         то это 1 видео (с точки зрения приложения). Берем дефолтный fps = 5.
         */
        private const val MIN_FRAME_WINDOW_MS = 200L
    }

    override fun deserialize(
        json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
    ): ArchiveRecordsList {

        val timelineAsJsonArray = json.asJsonObject.get(KEY_TIMELINE).asJsonArray

        // An empty timeline returns early, because first() would throw on an empty array.
        if (timelineAsJsonArray.size() == 0) return ArchiveRecordsList(emptyList())

        val firstElement = timelineAsJsonArray.first().asJsonObject

        var startTime: Long = firstElement.get(KEY_START).asLong
        var duration: Long = firstElement.get(KEY_DURATION).asLong
        var playbackAllowed = firstElement.get(KEY_PLAYBACK_ALLOWED).asBoolean
        var type = firstElement.get(KEY_TYPE).asInt

        val timeLineList: ArrayList<ArchiveRecord> = ArrayList()

        for (i in 1 until timelineAsJsonArray.size()) {
            val nextItem = timelineAsJsonArray.get(i).asJsonObject
            val startTimeOfTheNextItem = nextItem.get(KEY_START).asLong
            val durationOfTheNextItem = nextItem.get(KEY_DURATION).asLong
            val playbackAllowedOfTheNextItem = nextItem.get(KEY_PLAYBACK_ALLOWED).asBoolean
            val typeOfTheNextItem = nextItem.get(KEY_TYPE).asInt

            // Example: an open record with start 1000 and duration 500 ends at 1500. The next item
            // starts at 1700 with duration 300, and 1500 + 200 >= 1700, so the duration becomes
            // 1700 + 300 - 1000 = 1000.
            if ((startTime + duration + MIN_FRAME_WINDOW_MS >= startTimeOfTheNextItem) && (playbackAllowed == playbackAllowedOfTheNextItem) && (type == typeOfTheNextItem)) {
                duration = startTimeOfTheNextItem + durationOfTheNextItem - startTime
            } else {
                // A gap, a type change or a flag change closes the open record, and the next item
                // starts a new one.
                timeLineList.add(
                    ArchiveRecord(
                        startTime = Date(startTime),
                        duration = duration,
                        type = type,
                        playbackAllowed = playbackAllowed
                    )
                )
                startTime = startTimeOfTheNextItem
                duration = durationOfTheNextItem
                type = typeOfTheNextItem
                playbackAllowed = playbackAllowedOfTheNextItem
            }
        }
        // The loop never adds the open record itself, so it is added here; a single-item timeline
        // yields just that item.
        timeLineList.add(
            ArchiveRecord(
                startTime = Date(startTime),
                duration = duration,
                type = type,
                playbackAllowed = playbackAllowed
            )
        )

        return ArchiveRecordsList(timeLineList)
    }
}
