/*
 * Converts a recording interval to and from {"start_time":…,"end_time":…,"value":{"mode":…}} with
 * Gson. Both directions use the key names kept in the companion object, so the two shapes stay in
 * step. Writing emits the mode's `mode` text, and reading maps that text back through
 * RecordingScheduleMode.fromString.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zentarix.sdk.network.data.v5.IntervalScheduleValueWrapper
import com.zentarix.sdk.network.data.v5.RecordingDayScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingScheduleMode
import java.lang.reflect.Type

class DayRecordingScheduleIntervalSerializer:
    JsonSerializer<RecordingDayScheduleInterval>,
    JsonDeserializer<RecordingDayScheduleInterval> {

    override fun serialize(src: RecordingDayScheduleInterval?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        context!!
        val jsonObject = JsonObject()
        // A null interval is written as an empty object {}, not as JSON null.
        src ?: return jsonObject

        // The start and end times are copied as strings, unchanged in either direction.
        jsonObject.add(startTimeField, JsonPrimitive(src.startTime))

        jsonObject.add(endTimeField, JsonPrimitive(src.endTime))

        // The mode sits inside a nested "value" object, mirroring IntervalScheduleValueWrapper on
        // the Kotlin side.
        val jsonValueObject = JsonObject()
        jsonObject.add(valueField, jsonValueObject)

        jsonValueObject.add(modeField, JsonPrimitive(src.mode.mode))

        return jsonObject
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?):
        RecordingDayScheduleInterval {

        // Null input, a non-object, or a missing key below makes this method throw instead of
        // returning a partial interval.
        val jsonObject = json!!.asJsonObject
        val startTime = jsonObject.get(startTimeField).asString
        val endTime = jsonObject.get(endTimeField).asString
        // Only "mode" is read from the nested object, and any other keys inside "value" are
        // ignored.
        val mode = jsonObject.get(valueField).asJsonObject.get(modeField).asString

        return RecordingDayScheduleInterval(
            startTime = startTime,
            endTime = endTime,
            value = IntervalScheduleValueWrapper(RecordingScheduleMode.fromString(mode))
        )
    }

    /**
     * Key names shared by serialize and deserialize; changing one changes the wire format in both
     * directions.
     */
    companion object {
        private const val startTimeField = "start_time"
        private const val endTimeField = "end_time"
        private const val valueField = "value"
        private const val modeField = "mode"
    }
}
