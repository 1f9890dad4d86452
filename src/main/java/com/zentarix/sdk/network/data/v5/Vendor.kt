package com.zentarix.sdk.network.data.v5

/**
 * Базовый класс производителя
 */
sealed class Vendor {
    /**
     * Sealed, so subclasses stay in this package and module, letting when over Vendor be
     * exhaustive.
     */
    abstract val id: String
    abstract val name: String
}
