/*
 * Infrared LED modes whose Gson names also accept the same word followed by a newline, with
 * toString giving the plain wire value.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

enum class IrLed(val value: String) {
	@SerializedName("off", alternate = ["off\n"])
	OFF("off"),

	@SerializedName("on", alternate = ["on\n"])
	ON("on"),

	@SerializedName("auto", alternate = ["auto\n"])
	AUTO("auto");

	override fun toString() = value
}
