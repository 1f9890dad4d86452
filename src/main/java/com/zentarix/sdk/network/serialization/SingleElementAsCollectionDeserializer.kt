package com.zentarix.sdk.network.serialization

import com.google.gson.i_2
import com.google.gson.j_2
import com.google.gson.k_2
import com.google.gson.l_2

import java.lang.reflect.Type

/**
 * Accepts a JSON array or one bare element; a bare element deserializes as a one-item collection
 * of typeOfT.
 */
class SingleElementAsCollectionDeserializer<T> : k_2<Collection<T?>?> {
    override fun deserialize(
        json: l_2, typeOfT: Type,
        context: j_2
    ): Collection<T?> {
        // A single element is wrapped into an array so it can be deserialized as a collection.
        val jsonArray: i_2 = (json as? i_2) ?: i_2().apply {
            t(json)
        }
        @Suppress("UNCHECKED_CAST")
        return context.a<Any>(jsonArray, typeOfT) as Collection<T?>
    }
}
