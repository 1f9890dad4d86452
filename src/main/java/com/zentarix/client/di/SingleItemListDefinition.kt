/*
 * Supplies the SerialNumberDecoder as a SingleItemListImpl holding a list with exactly one
 * default-constructed SingleItem.
 */
package com.zentarix.client.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import serial.SerialNumberDecoder
import serial.SingleItem
import serial.SingleItemListImpl

val SingleItemListDefinition: (Scope, ParametersHolder) -> SerialNumberDecoder = { _, _ ->
    SingleItemListImpl(
        listOf(
            SingleItem()
        )
    )
}
