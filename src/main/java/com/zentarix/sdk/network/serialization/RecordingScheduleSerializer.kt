/*
 * Converts recording schedules between Gson trees and two RecordingSchedule shapes, an interval
 * form and a timestamp form. deserialize reads the shared timezone, data type and default mode. It
 * then picks the shape from data_type or, when that is absent, from the day entries, and has the
 * Gson context turn each day's array into typed entries. serialize works on either shape, writing
 * only non-null fields and handing every day entry to the context. The companion keys are used in
 * both directions, so renaming one changes reading and writing together.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zentarix.sdk.network.data.v5.DaySchedule
import com.zentarix.sdk.network.data.v5.DayScheduleTimestamp
import com.zentarix.sdk.network.data.v5.RecordingDayScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.RecordingScheduleInterval
import com.zentarix.sdk.network.data.v5.RecordingScheduleMode
import com.zentarix.sdk.network.data.v5.RecordingScheduleTimestamp
import com.zentarix.sdk.network.data.v5.ScheduleDataType
import com.zentarix.sdk.network.utils.optArray
import com.zentarix.sdk.network.utils.optElement
import com.zentarix.sdk.network.utils.optString
import java.lang.reflect.Type

internal class RecordingScheduleSerializer :
	JsonDeserializer<RecordingSchedule>, JsonSerializer<RecordingSchedule> {

	/**
	 * A missing day stays null here, unlike the timestamp builder below, so an interval schedule
	 * keeps absent and empty days apart.
	 */
	private fun createDayScheduleInterval(
		jsonArray: JsonArray?,
		context: JsonDeserializationContext,
	): List<RecordingDayScheduleInterval>? {

		return jsonArray?.map {
			context.deserialize(it, RecordingDayScheduleInterval::class.java)
		}
	}

	/**
	 * A missing day array becomes an empty list, so a timestamp schedule built here never holds a
	 * null day.
	 */
	private fun createDayScheduleTimestamp(
		jsonArray: JsonArray?,
		context: JsonDeserializationContext,
	): List<DayScheduleTimestamp> {
		return jsonArray?.map {
			context.deserialize(it, DayScheduleTimestamp::class.java)
		} ?: listOf()
	}

	/**
	 * Gson's context picks the adapter by each entry's runtime class, so interval and timestamp
	 * entries both pass through here despite the name. An empty list still yields an empty array,
	 * and serialize writes it rather than omitting the day.
	 */
	private fun serializeInterval(
		daySchedule: List<DaySchedule>,
		context: JsonSerializationContext,
	): JsonArray {
		val array = JsonArray()

		if (daySchedule.isEmpty()) {
			return array
		}

		daySchedule.forEach {
			array.add(context.serialize(it))
		}

		return array
	}

	override fun deserialize(
		json: JsonElement,
		typeOfT: Type?,
		context: JsonDeserializationContext,
	): RecordingSchedule {
		val jsonObject = json.asJsonObject

		// Every top-level field is optional; an absent timezone, data_type or default_mode gives
		// null here.
		val timezone = jsonObject.optString(timeZoneField)
		val dataType =
			jsonObject.optString(dataTypeField)?.let { ScheduleDataType.fromString(it) }
		val defaultMode =
			jsonObject.optString(defaultModeField)?.let { RecordingScheduleMode.fromString(it) }

		val mondaySchedule = jsonObject.optElement(mondayField)?.asJsonArray
		// Each day key is looked up on its own. An absent day gives a null array, which the
		// builders map to null for intervals or to an empty list for timestamps.
		val tuesdaySchedule = jsonObject.optElement(tuesdayField)?.optArray()
		val wednesdaySchedule = jsonObject.optElement(wednesdayField)?.optArray()
		val thursdaySchedule = jsonObject.optElement(thursdayField)?.optArray()
		val fridaySchedule = jsonObject.optElement(fridayField)?.optArray()
		val saturdaySchedule = jsonObject.optElement(saturdayField)?.optArray()
		val sundaySchedule = jsonObject.optElement(sundayField)?.optArray()

		// Inference runs only when data_type is missing or maps to null; an explicit value is
		// never overridden by the content check.
		var scheduleType = dataType

		// Without an explicit data type, entries carrying a "value" field mark an interval schedule
		if (scheduleType == null) {
			// Example: with no data_type and "tu": [{"value": ...}], the result is INTERVAL. If no
			// entry in any day has "value", including when every day is empty or absent, the
			// timestamp shape is used. Entries are expected to be JSON objects, since each is read
			// with asJsonObject.
			if (listOf(
					mondaySchedule,
					tuesdaySchedule,
					wednesdaySchedule,
					thursdaySchedule,
					fridaySchedule,
					saturdaySchedule,
					sundaySchedule
				).any { listSchedule ->
					listSchedule?.any { dayScheduleJson ->
						dayScheduleJson.asJsonObject.has("value")
					} ?: false
				}
			) {
				scheduleType = ScheduleDataType.INTERVAL
			}
		}

		// Any type other than INTERVAL, including null, falls through to the timestamp branch.
		return if (scheduleType == ScheduleDataType.INTERVAL) {
			RecordingScheduleInterval(
				timezone = timezone,
				defaultMode = defaultMode,
				mondaySchedule = createDayScheduleInterval(mondaySchedule, context),
				tuesdaySchedule = createDayScheduleInterval(tuesdaySchedule, context),
				wednesdaySchedule = createDayScheduleInterval(wednesdaySchedule, context),
				thursdaySchedule = createDayScheduleInterval(thursdaySchedule, context),
				fridaySchedule = createDayScheduleInterval(fridaySchedule, context),
				saturdaySchedule = createDayScheduleInterval(saturdaySchedule, context),
				sundaySchedule = createDayScheduleInterval(sundaySchedule, context)
			)
		} else {
			RecordingScheduleTimestamp(
				timezone = timezone,
				defaultMode = defaultMode,
				mondaySchedule = createDayScheduleTimestamp(mondaySchedule, context),
				tuesdaySchedule = createDayScheduleTimestamp(tuesdaySchedule, context),
				wednesdaySchedule = createDayScheduleTimestamp(wednesdaySchedule, context),
				thursdaySchedule = createDayScheduleTimestamp(thursdaySchedule, context),
				fridaySchedule = createDayScheduleTimestamp(fridaySchedule, context),
				saturdaySchedule = createDayScheduleTimestamp(saturdaySchedule, context),
				sundaySchedule = createDayScheduleTimestamp(sundaySchedule, context)
			)
		}
	}

	/**
	 * Null input yields an empty object rather than JSON null. dataType and defaultMode are
	 * written as their mode strings, and absent fields are left out instead of written as null.
	 */
	override fun serialize(
		src: RecordingSchedule?,
		typeOfSrc: Type?,
		context: JsonSerializationContext,
	): JsonElement {
		val jsonObject = JsonObject()

		if (src == null) {
			return jsonObject
		}

		val timezone = src.timezone
		if (timezone != null) {
			jsonObject.add(timeZoneField, JsonPrimitive(timezone))
		}

		val dataType = src.dataType
		if (dataType != null) {
			jsonObject.add(dataTypeField, JsonPrimitive(dataType.mode))
		}

		val defaultMode = src.defaultMode
		if (defaultMode != null) {
			jsonObject.add(defaultModeField, JsonPrimitive(defaultMode.mode))
		}

		val mondaySchedule = src.mondaySchedule
		if (mondaySchedule != null) {
			jsonObject.add(mondayField, serializeInterval(mondaySchedule, context))
		}

		val tuesdaySchedule = src.tuesdaySchedule
		if (tuesdaySchedule != null) {
			jsonObject.add(tuesdayField, serializeInterval(tuesdaySchedule, context))
		}

		val wednesdaySchedule = src.wednesdaySchedule
		if (wednesdaySchedule != null) {
			jsonObject.add(wednesdayField, serializeInterval(wednesdaySchedule, context))
		}

		val thursdaySchedule = src.thursdaySchedule
		if (thursdaySchedule != null) {
			jsonObject.add(thursdayField, serializeInterval(thursdaySchedule, context))
		}

		val fridaySchedule = src.fridaySchedule
		if (fridaySchedule != null) {
			jsonObject.add(fridayField, serializeInterval(fridaySchedule, context))
		}

		val saturdaySchedule = src.saturdaySchedule
		if (saturdaySchedule != null) {
			jsonObject.add(saturdayField, serializeInterval(saturdaySchedule, context))
		}

		val sundaySchedule = src.sundaySchedule
		if (sundaySchedule != null) {
			jsonObject.add(sundayField, serializeInterval(sundaySchedule, context))
		}

		return jsonObject
	}

	companion object {
		private const val timeZoneField = "timezone"
		private const val dataTypeField = "data_type"
		private const val defaultModeField = "default_mode"
		private const val mondayField = "mo"
		private const val tuesdayField = "tu"
		private const val wednesdayField = "we"
		private const val thursdayField = "th"
		private const val fridayField = "fr"
		private const val saturdayField = "sa"
		private const val sundayField = "su"
	}
}
