/*
 * Gson readers that never throw on bad shape, plus reflection helpers. Each opt accessor narrows
 * the element by safe cast, so a non-object receiver, a missing key or a non-primitive value
 * yields null or the default. The reflection helpers name fields by @SerializedName when that
 * annotation is present.
 */
package com.zentarix.sdk.network.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicReference

fun JsonElement.optObject(): JsonObject? = this as? JsonObject

fun JsonElement.optArray(): JsonArray? = this as? JsonArray

fun JsonElement.optElement(key: String): JsonElement? = optObject()?.get(key)

inline fun <reified T : JsonElement> JsonElement.opt(): T? = this as? T

/**
 * asInt throws on a non-numeric primitive such as "abc", and the catch turns that into the default
 * too.
 */
fun JsonElement.optInt(key: String, default: Int = 0) =
    try {
        (optElement(key) as? JsonPrimitive)?.asInt ?: default
    } catch (t: Throwable) {
        default
    }

fun JsonElement.optFloat(key: String, default: Float = 0f) =
    try {
        (optElement(key) as? JsonPrimitive)?.asFloat ?: default
    } catch (t: Throwable) {
        default
    }

/**
 * Unlike the other readers this has no default, so a missing key yields null.
 */
fun JsonElement.optString(key: String) = (optElement(key) as? JsonPrimitive)?.asString

fun JsonElement.optBoolean(key: String, default: Boolean = false) =
    try {
        (optElement(key) as? JsonPrimitive)?.asBoolean ?: default
    } catch (t: Throwable) {
        default
    }

/**
 * Reads only this class's own fields. Private ones are made accessible first.
 */
fun Any.asFieldToValueMapWithRegardToSerializedName(): Map<String, Any?> =
    this.javaClass.declaredFields.map { field ->
        val serializedName = field.getAnnotation(SerializedName::class.java)
        if (!field.isAccessible) {
            field.isAccessible = true
        }
        val parameterName = serializedName?.value ?: field.name
        parameterName to field.get(this)
    }.toMap()

@Suppress("unused")
fun Class<*>.getDeclaredFieldNamesWithRegardToSerializedName() =
    declaredFields.map { field ->
        val serializedName = field.getAnnotation(SerializedName::class.java)
        serializedName?.value ?: field.name
    }

@Suppress("UNCHECKED_CAST")
fun <T> AtomicReference<T>.modifyImmutable(f: (T) -> T) =
    set(f(get()))
