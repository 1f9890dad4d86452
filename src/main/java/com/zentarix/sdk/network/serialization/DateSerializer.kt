package com.zentarix.sdk.network.serialization

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

/**
 * Конвертируем таймстемп даты в UNIX-таймстемп
 * [Date] обычно содержит время в милисекундах.
 */
class DateSerializer : JsonSerializer<Date> {
    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // Milliseconds are divided by 1000 and truncated, so 1999 ms becomes 1.
        return JsonPrimitive(src?.let { it.time / 1000 })
    }
}
