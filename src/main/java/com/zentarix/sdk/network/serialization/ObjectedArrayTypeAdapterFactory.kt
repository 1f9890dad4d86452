/*
 * Gson factory for collection types that also accepts a JSON object where an array is expected.
 * The object's values become array elements, each object value is tagged with its key under "id",
 * and the result is handed to Gson's normal collection adapter. Array input and all writing go to
 * that delegate unchanged.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Insert type adapter for a gson deserializer - fixes Objected Array in json stream..
 **/

class ObjectedArrayTypeAdapterFactory: TypeAdapterFactory {

    override fun <T : Any?> create(
        gson: Gson,
        type: TypeToken<T>
    ): TypeAdapter<T>? {
        // Returning null for non-collection types lets Gson try the next factory.
        if (!Collection::class.java.isAssignableFrom(type.getRawType()))
            return null
        return ObjectedArrayTypeAdapter<T>(gson, type)
    }

    companion object {
        /**
         * Field added to each object value to keep the key it had in the outer object.
         */
        private const val ID_KEY = "id"
    }

    private inner class ObjectedArrayTypeAdapter<T>(
            gson: Gson,
            type: TypeToken<T>
    ): TypeAdapter<T>() {

        /**
         * getDelegateAdapter skips this factory, so the delegate is Gson's ordinary adapter and
         * not this one again.
         */
        private val delegate: TypeAdapter<T> = gson.getDelegateAdapter(
                this@ObjectedArrayTypeAdapterFactory,
                type
        )

        private val jsonObjectAdapter: TypeAdapter<JsonObject> = gson.getAdapter(JsonObject::class.java)

        /**
         * For example, {"a":{"n":1},"b":2} becomes [{"n":1,"id":"a"},2], and primitive values lose
         * their keys.
         */
        private fun toArray(jsonObject: JsonObject): JsonArray {
            val array = JsonArray()
            jsonObject.entrySet().forEach { entry: Map.Entry<String, JsonElement> ->
                val key = entry.key
                val jsonElement = entry.value

                if (jsonElement is JsonObject) {
                    // An existing "id" inside the value is overwritten by the outer key.
                    jsonElement.addProperty(ID_KEY, key)
                }

                array.add(jsonElement)
            }

            return array
        }

        @Throws(java.io.IOException::class)
        override fun read(reader: JsonReader): T {
            // Only a leading '{' takes the conversion path; arrays, null and other tokens are read
            // by the delegate as usual.
            if (JsonToken.BEGIN_OBJECT != reader.peek())
                return delegate.read(reader)

            val root = jsonObjectAdapter.read(reader)
            // The rebuilt array is parsed from the tree, so element types are handled exactly as
            // for a real JSON array.
            return delegate.fromJsonTree(toArray(root))
        }

        @Throws(java.io.IOException::class)
        override fun write(writer: JsonWriter, value: T) {
            // Writing always follows the delegate's output, so the object form read above is not
            // reproduced.
            return delegate.write(writer, value)
        }

    }
}
