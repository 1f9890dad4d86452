/*
 * Turns one archive-range item such as {"date":"2024-01-31","coverage":3} into a Date and an
 * archive count.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v5.ArchiveDateRangeResponseItem
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Конвертация ответа с доступным периодом в дате и количеством доступных видео архивов.
 */
internal class ArchiveDateRangeResponseItemDeserializer : JsonDeserializer<ArchiveDateRangeResponseItem> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?, context: JsonDeserializationContext?
    ): ArchiveDateRangeResponseItem = with(json.asJsonObject) {
        // A new formatter per call avoids sharing SimpleDateFormat between threads; the date is
        // midnight in the default time zone, and bad text throws ParseException.
        val date: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(get("date").asString)!!
        // A missing "coverage" key makes get return null and throws here.
        val availableArchives = get("coverage").asInt
        ArchiveDateRangeResponseItem(date, availableArchives)
    }
}
