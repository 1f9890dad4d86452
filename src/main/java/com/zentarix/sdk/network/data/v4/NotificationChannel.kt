/*
 * Delivery channels whose toString gives their lowercase value.
 */
package com.zentarix.sdk.network.data.v4

enum class NotificationChannel(val value: String) {
    EMAIL("email"),
    PUSH("push");

    override fun toString() = value

    companion object {
        /**
         * Looks up by constant name: "EMAIL" works, but "email" throws IllegalArgumentException.
         */
        fun valueOf(value: String): NotificationChannel =
            java.lang.Enum.valueOf(NotificationChannel::class.java, value)
    }
}
