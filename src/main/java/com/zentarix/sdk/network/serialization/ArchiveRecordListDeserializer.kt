package com.zentarix.sdk.network.serialization

import com.google.gson.j_2
import com.google.gson.k_2
import com.google.gson.l_2
import com.zentarix.sdk.network.data.v5.ArchiveRecord
import com.zentarix.sdk.network.data.v5.ArchiveRecordType
import com.zentarix.sdk.network.data.v5.ArchiveRecordsList

import java.lang.reflect.Type

/**
 * Merges consecutive timeline entries into ArchiveRecords; each entry is compared only with the
 * record currently being built.
 */
class ArchiveRecordListDeserializer : k_2<ArchiveRecordsList> {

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
        json: l_2, typeOfT: Type, context: j_2
    ): ArchiveRecordsList {

        val timelineAsJsonArray = json.j().z(KEY_TIMELINE).h()

        // An empty timeline yields an empty list; otherwise first() below would throw.
        if (timelineAsJsonArray.size() == 0) return ArchiveRecordsList(emptyList())

        val firstElement = timelineAsJsonArray.first().j()

        var startTime: Long = firstElement.z(KEY_START).l()
        var duration: Long = firstElement.z(KEY_DURATION).l()
        var playbackAllowed = firstElement.z(KEY_PLAYBACK_ALLOWED).c()
        var type = firstElement.z(KEY_TYPE).g()

        val timeLineList: ArrayList<ArchiveRecord> = ArrayList()

        // Index 0 already seeds the open record, so the loop starts at 1.
        for (i in 1 until timelineAsJsonArray.size()) {
            val nextItem = timelineAsJsonArray.w(i).j()
            val startTimeOfTheNextItem = nextItem.z(KEY_START).l()
            val durationOfTheNextItem = nextItem.z(KEY_DURATION).l()
            val playbackAllowedOfTheNextItem = nextItem.z(KEY_PLAYBACK_ALLOWED).c()
            val typeOfTheNextItem = nextItem.z(KEY_TYPE).g()

            // Merge when the next entry starts within 200 ms of this one's end and both playback
            // flag and type match, e.g. 0+1000+200 >= 1150.
            if ((startTime + duration + MIN_FRAME_WINDOW_MS >= startTimeOfTheNextItem) && (playbackAllowed == playbackAllowedOfTheNextItem) && (type == typeOfTheNextItem)) {
                // Stretches the record to the next entry's end, e.g. 1150+500-0 = 1650.
                duration = startTimeOfTheNextItem + durationOfTheNextItem - startTime
            } else {
                timeLineList.add(
                    ArchiveRecord(
                        startTime = startTime,
                        duration = duration,
                        type = ArchiveRecordType.Companion.valueOf(type),
                        playbackAllowed = playbackAllowed
                    )
                )
                startTime = startTimeOfTheNextItem
                duration = durationOfTheNextItem
                type = typeOfTheNextItem
                playbackAllowed = playbackAllowedOfTheNextItem
            }
        }
        // The last open record is only emitted here, after the loop.
        timeLineList.add(
            ArchiveRecord(
                startTime = startTime,
                duration = duration,
                type = ArchiveRecordType.Companion.valueOf(type),
                playbackAllowed = playbackAllowed
            )
        )

        return ArchiveRecordsList(timeLineList)
    }
}
