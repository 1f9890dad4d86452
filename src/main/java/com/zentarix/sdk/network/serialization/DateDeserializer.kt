/*
 * Gson deserializer that reads a numeric timestamp as seconds or milliseconds depending on its
 * size.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

/**
 * Конвертация UNIX-таймстемп в [Date].
 */
class DateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        val number = json.asNumber.toDouble()
        // Values above Int.MAX_VALUE count as milliseconds: 1700000000000 is kept as is, while
        // 1700000000 is under 2147483647 and is multiplied by 1000.
        val isInt = number > Int.MAX_VALUE
        val seconds = json.asDouble
        val offset = if (isInt) 1 else 1000
        return Date((seconds * offset).toLong())
    }
}
