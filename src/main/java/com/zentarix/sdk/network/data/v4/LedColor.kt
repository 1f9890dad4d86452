package com.zentarix.sdk.network.data.v4

import b6.c_2

enum class LedColor(val value: String) {
    @c_2("red") RED("red"),
    @c_2("orange") ORANGE("orange"),
    @c_2("yellow") YELLOW("yellow"),
    @c_2("green") GREEN("green"),
    @c_2("blue") BLUE("blue"),
    @c_2("indigo") INDIGO("indigo"),
    @c_2("violet") VIOLET("violet"),
    @c_2("white") WHITE("white"),
    @c_2("gray") GRAY("gray");

    companion object {
        private val map = values().associateBy { it.value }

        /**
         * Returns null for an unknown value instead of throwing.
         */
        fun valueOf(value: String) = map[value]
    }
}
