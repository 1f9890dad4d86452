/*
 * Wraps every type Gson asks for, so that envelope objects carrying a boolean "success" are
 * unwrapped before the real adapter runs. create returns an adapter built around the next adapter
 * in Gson's chain. Reads peel off the result or response payload, while writes go straight to that
 * delegate.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.zentarix.sdk.network.service.v4.Api4Error
import com.zentarix.sdk.network.service.v4.Api4NetworkException

/**
 * Adapter factory that makes the "response" and the "result" fields transparent in the SDK.
 *
 * The "result" field is used in API5 and the "response" field is used in API4 for the responses.
 * This type adapter makes this info transparent inside the SDK.
 */
internal class SdkResponseTypeAdapterFactory : TypeAdapterFactory {

	private inner class SdkResponseTypeAdapter<T : Any>(
		private val gson: Gson,
		type: TypeToken<T>,
	) : TypeAdapter<T>() {

		/**
		 * Asking for the delegate past this factory keeps the wrapper from resolving to itself and
		 * recursing; being an inner class gives access to the factory instance this needs.
		 */
		private val delegate: TypeAdapter<T> = gson.getDelegateAdapter(
			this@SdkResponseTypeAdapterFactory,
			type,
		)

		private val jsonObjectAdapter: TypeAdapter<JsonObject> =
			gson.getAdapter(JsonObject::class.java)

		private val isCollection =
			Collection::class.java.isAssignableFrom(type.rawType)

		override fun write(writer: JsonWriter, value: T?) {
			delegate.write(writer, value)
		}

		/**
		 * Non-object input, or an object without a boolean success, is read as it stands.
		 */
		override fun read(reader: JsonReader): T? {
			if (reader.peek() != JsonToken.BEGIN_OBJECT)
				return delegate.read(reader)

			val jsonObject = jsonObjectAdapter.read(reader)
			val success = jsonObject.get(SUCCESS_FIELD_KEY)

			if (success is JsonPrimitive && success.isBoolean) {
				val result = when {
					jsonObject.has(NESTED_RESULT_KEY_V5) -> jsonObject.get(NESTED_RESULT_KEY_V5)
					// Only the v4 envelope turns success false into an Api4NetworkException; a v5
					// result is unwrapped whatever success says.
					jsonObject.has(NESTED_RESULT_KEY_V4) -> {
						jsonObject.get(NESTED_RESULT_KEY_V4).also {
							if (!success.asBoolean) {
								val error = gson.fromJson(it, Api4Error::class.java)
								throw Api4NetworkException(error)
							}
						}
					}

					else -> return delegate.fromJsonTree(jsonObject)
				}

				if (result !is JsonObject) {
					return delegate.fromJsonTree(result)
				}

				// Example: reading a List from {"success":true,"result":{"items":[1,2]}} yields
				// the items array. A non-collection target, or a result without an items array,
				// gets the whole result object.
				return if (isCollection) {
					val items = result.get(ITEMS_ARRAY_RESULT_KEY)
					if (items is JsonArray) {
						delegate.fromJsonTree(items)
					} else {
						delegate.fromJsonTree(result)
					}
				} else {
					delegate.fromJsonTree(result)
				}
			}

			return delegate.fromJsonTree(jsonObject)
		}
	}

	override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
		return SdkResponseTypeAdapter(gson, type)
	}

	companion object {
		private const val SUCCESS_FIELD_KEY = "success"
		private const val NESTED_RESULT_KEY_V4 = "response"
		private const val NESTED_RESULT_KEY_V5 = "result"
		private const val ITEMS_ARRAY_RESULT_KEY = "items"
	}
}
