/*
 * Describes List<T> as a reflective generic type for deserializers: raw type List, no owner, and
 * the wrapped class as its only type argument.
 */
package com.zentarix.sdk.network.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.reflect.KClass

internal class ListOfJson<T : Any>(wrapper: KClass<T>) : ParameterizedType {
    private val wrapped: KClass<*> = wrapper
    override fun getRawType() = kotlin.collections.List::class.java
    override fun getOwnerType(): Nothing? = null
    override fun getActualTypeArguments() = arrayOf<Type>(wrapped.java)
}
