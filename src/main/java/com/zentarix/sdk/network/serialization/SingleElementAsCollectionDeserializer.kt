package com.zentarix.sdk.network.serialization

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Accepts a JSON array or one bare element; a bare element deserializes as a one-item collection
 * of typeOfT.
 */
class SingleElementAsCollectionDeserializer<T> : JsonDeserializer<Collection<T?>?> {
    override fun deserialize(
        json: JsonElement, typeOfT: Type,
        context: JsonDeserializationContext
    ): Collection<T?> {
        // A single element is wrapped into an array so it can be deserialized as a collection.
        val jsonArray: JsonArray = (json as? JsonArray) ?: JsonArray().apply {
            add(json)
        }
        @Suppress("UNCHECKED_CAST")
        return context.deserialize<Any>(jsonArray, typeOfT) as Collection<T?>
    }
}
