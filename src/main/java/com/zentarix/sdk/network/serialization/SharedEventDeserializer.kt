/*
 * Builds a SharedEvent from a JSON object whose top-level fields give the token, links and texts,
 * and whose nested source object gives camera, time, id and type. Missing top-level text fields
 * become "<unknown>", while id and type stay null when source or those keys are absent.
 */
package com.zentarix.sdk.network.serialization

import camera.CameraId
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v4.SharedEvent
import com.zentarix.sdk.network.utils.optElement
import com.zentarix.sdk.network.utils.optInt
import com.zentarix.sdk.network.utils.optObject
import com.zentarix.sdk.network.utils.optString
import java.lang.reflect.Type
import java.util.Date

internal class SharedEventDeserializer : JsonDeserializer<SharedEvent> {

	override fun deserialize(
		json: JsonElement,
		typeOfT: Type,
		context: JsonDeserializationContext,
	): SharedEvent {
		val element = json.optElement("source")
		val source = if (element != null) element.optObject() else null

		// Without a source object, the camera id is built from a null server and camera 0, and
		// only its string form is kept on the event.
		val id = CameraId.create(
			server = source?.optString("server"),
			camera = if (source != null) source.optInt("camera", 0) else 0
		)

		// The value is passed to Date as milliseconds; without it the timestamp is Date(0), the
		// epoch.
		val time = source?.optElement("time")?.asLong ?: 0L

		val eventExpirationTime = Date(time)
		val eventToken = json.optString("token") ?: "<unknown>"

		val eventPageUrl = json.optString("page") ?: "<unknown>"

		val eventName = json.optString("name") ?: "<unknown>"

		val eventDescription = json.optString("description") ?: "<unknown>"

		val clipPreviewUrl = json.optString("clip") ?: "<unknown>"

		val previewUrl = json.optString("preview") ?: "<unknown>"

		val eventId = source?.optString("id")
		val eventTypeName = source?.optString("type")

		return SharedEvent(
			token = eventToken,
			pageUrl = eventPageUrl,
			previewUrl = previewUrl,
			name = eventName,
			cameraId = id.toString(),
			clipUrl = clipPreviewUrl,
			description = eventDescription,
			id = eventId,
			type = eventTypeName,
			timestamp = eventExpirationTime
		)
	}
}
