package com.zentarix.sdk.network.data.v5

import b6.c_2

enum class Led(val value: String) {
	@c_2("on", alternate = ["on\n"])
	ON("on"),

	@c_2("off", alternate = ["off\n"])
	OFF("off");

	override fun toString(): String {
		return value
	}

	/**
	 * OFF is the only other constant, so it maps to false.
	 */
	fun toBoolean(): Boolean = this == ON
}
