package com.zentarix.sdk.network.data.v5

import b6.c_2

enum class IrLed(val value: String) {
	/**
	 * The same values with a trailing newline are also listed as alternates.
	 */
	@c_2("off", alternate = ["off\n"])
	OFF("off"),

	@c_2("on", alternate = ["on\n"])
	ON("on"),

	@c_2("auto", alternate = ["auto\n"])
	AUTO("auto");

	override fun toString() = value
}
