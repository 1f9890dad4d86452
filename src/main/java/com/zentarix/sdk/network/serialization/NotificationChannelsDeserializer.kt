/*
 * Collects notification channels from a body shaped like {"services":{"<name>":[[…],[…]]}}.
 * Service names are ignored, and each inner array becomes its own NotificationChannels whose items
 * are appended to one result. Wherever an opt helper yields null, that level is skipped, so odd
 * input gives fewer or no channels instead of an exception.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v4.NotificationChannels
import com.zentarix.sdk.network.utils.optArray
import com.zentarix.sdk.network.utils.optElement
import com.zentarix.sdk.network.utils.optObject
import java.lang.reflect.Type

class NotificationChannelsDeserializer : JsonDeserializer<NotificationChannels> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): NotificationChannels {

        // An empty NotificationChannels is returned when "services" is absent or holds no inner
        // arrays.
        return NotificationChannels()
            .also { result: NotificationChannels ->
                json.optElement("services")
                    ?.optObject()
                    ?.entrySet()
                    ?.forEach { entry: Map.Entry<String, JsonElement> ->
                        entry.value
                            .optArray()
                            ?.forEach { element: JsonElement ->
                                element.optArray()
                                    ?.let {
                                        // Items from every service are merged in iteration order,
                                        // and duplicates are not removed here.
                                        result.addAll(NotificationChannels(it))
                                    }
                            }
                    }
            }
    }
}
