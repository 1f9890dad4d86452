/*
 * Wraps a list of tariff items in a single object.
 */
package com.zentarix.sdk.network.data.v5

class TariffsList(
    val list: List<TariffItem>
)
