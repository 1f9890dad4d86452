/*
 * Converts a tariffs JSON response into a TariffsList by reading each value under the top-level
 * "standard" object as one TariffItem. deserialize drives the work and calls private helpers for
 * nested parts such as services, costs, periods, features and the localized name; toPeriodList in
 * turn calls toDiscountList for each period. Some service sub-objects and discount amounts are
 * passed back to Gson through the context for normal mapping. Keys read without a safe call must
 * be present, or the read throws; keys read with a safe call become null when absent. The class
 * keeps no state between calls.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zentarix.sdk.network.data.v5.TariffArchiveRecordingInfo
import com.zentarix.sdk.network.data.v5.TariffCost
import com.zentarix.sdk.network.data.v5.TariffDiscountAmount
import com.zentarix.sdk.network.data.v5.TariffDiscountInfo
import com.zentarix.sdk.network.data.v5.TariffEventClips
import com.zentarix.sdk.network.data.v5.TariffFeatureDescription
import com.zentarix.sdk.network.data.v5.TariffItem
import com.zentarix.sdk.network.data.v5.TariffPaymentInterval
import com.zentarix.sdk.network.data.v5.TariffQueueDetection
import com.zentarix.sdk.network.data.v5.TariffServices
import com.zentarix.sdk.network.data.v5.TariffsList
import java.lang.reflect.Type

internal class TariffsDeserializer : JsonDeserializer<TariffsList> {
    /**
     * Gives true only when "option" is exactly "on", false for any other string, and null when the
     * key is missing.
     */
    private fun optionStringToBoolean(obj: JsonObject): Boolean? {
        return obj["option"]?.asString?.let {
            it == "on"
        }
    }

    private fun toChannelsStringsList(obj: JsonObject, channelsKey: String): List<String> {
        // Each element is read as a plain string via asString, without JSON quotes. A missing key
        // throws.
        return obj[channelsKey].asJsonArray.map { it.asString }
    }

    private fun toCost(obj: JsonObject): List<TariffCost> {
        val result = obj.entrySet().map {
            val periodName = it.key
            // Each period holds a single currency -> amount pair
            val item = it.value.asJsonObject.entrySet().first()
            // For example, {"month": {"usd": 500}} becomes TariffCost("month", "usd", 500).
            TariffCost(periodName, item.key, item.value.asLong)
        }
        return result
    }

    private fun toDiscountList(
        obj: JsonObject,
        context: JsonDeserializationContext,
    ): List<TariffDiscountInfo>? {
        val set = obj.entrySet();
        // An empty discounts object gives null rather than an empty list, so callers see "no
        // discounts" as null.
        if (set.isEmpty()) {
            return null
        } else return set.map { entry ->
            val partnerType = entry.key
            val discountAmountObj = entry.value
            // Each value is mapped by Gson's normal rules for TariffDiscountAmount; the key
            // becomes the partner type.
            val discountAmount: TariffDiscountAmount = context.deserialize(
                discountAmountObj,
                TariffDiscountAmount::class.java
            )
            TariffDiscountInfo(partnerType, discountAmount)
        }
    }

    private fun toFeaturesList(obj: JsonObject): List<TariffFeatureDescription> {
        // Only the array under the first key is used and any other keys are ignored; an empty
        // object throws NoSuchElementException.
        val firstItem = obj.entrySet().first()
        val featuresArray = firstItem.value.asJsonArray;
        return featuresArray.map {
            // An object element must carry both "text" and "hint" or the read throws; a plain
            // string element gives a feature with a null hint.
            if (it is JsonObject) TariffFeatureDescription(it["text"].asString, it["hint"].asString)
            else TariffFeatureDescription(it.asString, null)
        }
    }

    private fun toPeriodList(
        obj: JsonObject,
        context: JsonDeserializationContext,
    ): List<TariffPaymentInterval> {
        // Each key is a period name, and its "cost", "discounts" and "selectable" fields are all
        // required.
        return obj.entrySet().map {
            val periodName = it.key
            val peridObj = it.value.asJsonObject

            val cost = peridObj["cost"].asLong
            val discountsObj = peridObj["discounts"].asJsonObject

            val discounts = toDiscountList(discountsObj, context)
            val isSelectable = peridObj["selectable"].asBoolean
            TariffPaymentInterval(periodName, cost, discounts, isSelectable)
        }
    }

    private fun toServices(obj: JsonObject, context: JsonDeserializationContext): TariffServices {
        return TariffServices(
            bitrateLimit = obj["bitrate_limit"]?.asJsonObject?.let {
                it["max_bitrate"]?.asInt
            },
            notifySoundChannels = obj["notify>sound"]?.asJsonObject?.let {
                toChannelsStringsList(it, "channels")
            },
            notifyMotionChannels = obj["notify>motion"]?.asJsonObject?.let {
                toChannelsStringsList(it, "channels")
            },
            notifyStatusChannels = obj["notify>status"]?.asJsonObject?.let {
                toChannelsStringsList(it, "channels")
            },
            doorbellNotifyChannels = obj["doorbell"]?.asJsonObject?.let {
                toChannelsStringsList(it, "notify_channels")
            },
            queueDetection = context.deserialize(
                obj["queue_detection"],
                TariffQueueDetection::class.java,
            ),
            hasArchiveLocalLimit = obj["archive_local"]?.asJsonObject?.let { it["has_limit"]?.asBoolean },
            archive = context.deserialize(
                obj["archive"],
                TariffArchiveRecordingInfo::class.java,
            ),
            faceRecognitionMode = obj["face_recognition"]?.asJsonObject?.let { it["mode"]?.asString },
            streamingLimitSeconds = obj["streaming_limit"]?.asJsonObject?.let { it["secs"]?.asInt },
            evotorCashboxPlanId = obj["evotor_cashbox"]?.asJsonObject?.let {
                it["evotor_plan_id"]?.asString
            },
            live = obj["live"]?.asJsonObject?.let { optionStringToBoolean(it) },
            eventClips = context.deserialize(
                obj["event_clips"],
                TariffEventClips::class.java,
            ),
            visitorCounterMode = obj["visitor_counter"]?.asJsonObject?.let {
                val string = it["mode"]?.asString
                string
            },
            eventLogRetention = obj["event_log"]?.asJsonObject?.let { it["retention"]?.asInt },
            enabled = obj["enabled"]?.asJsonObject?.let { optionStringToBoolean(it) },
            heatmapsMode = obj["heatmaps"]?.asJsonObject?.let { it["mode"]?.asString },
            licencePlatesMode = obj["license_plates"]?.asJsonObject?.let { it["mode"]?.asString },
            archiveExportMinutes = obj["archive_export"]?.asJsonObject?.let { it["mins"]?.asInt },
        )
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): TariffsList {
        // Only the values of "standard" are read and its keys are dropped; items keep the order
        // Gson reports for the object's entries.
        val resultList = json.asJsonObject["standard"].asJsonObject.entrySet().map {
            val item = it.value.asJsonObject
            TariffItem(
                id = item["id"].asString,
                name = item["name"].asString,
                group = item["group"].asString,
                hidden = item["hidden"]?.asBoolean,
                services = toServices(item["services"].asJsonObject, context),
                onlyForTradeSeries = item["only_for_trade_series"].asJsonArray.map { it.toString() },
                order = item["order"].asInt,
                deprecated = item["deprecated"].asBoolean,
                localizedName = toLocalizedString(item["l_name"].asJsonObject),
                shortId = item["short_id"].asInt,
                tags = item["tags"]?.let { tagElement ->
                    tagElement.asJsonArray.map { it.toString() }
                },
                planType = item["plan_type"]?.asString,
                cost = item["cost"]?.asJsonObject?.let { costObj ->
                    toCost(costObj)
                },
                currencies = item["currencies"].asJsonArray.map { it.asString },
                featuresList = toFeaturesList(item["l_features"].asJsonObject),
                trial = item["trial"]?.asString,
                limit = item["limit"]?.asInt,
                periodList = toPeriodList(item["periods"].asJsonObject, context)
            )
        }.toList()

        return TariffsList(resultList)
    }

    /**
     * Returns the first entry's value as a string and ignores any other entries; an empty object
     * throws NoSuchElementException.
     */
    private fun toLocalizedString(obj: JsonObject): String {
        val firstItem = obj.entrySet().first()
        return firstItem.value.asString
    }
}
