/*
 * Holds a non-null value that is set later. Reading it before the first set throws
 * IllegalStateException naming the property.
 */
package util.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class NotNullProperty<T : Any> : ReadWriteProperty<Any?, T> {

    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}
