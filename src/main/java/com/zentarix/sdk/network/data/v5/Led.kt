/*
 * On/off LED state with newline-tolerant Gson names; toBoolean is true only for ON, and toString
 * gives the wire value.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

enum class Led(val value: String) {
	@SerializedName("on", alternate = ["on\n"])
	ON("on"),

	@SerializedName("off", alternate = ["off\n"])
	OFF("off");

	override fun toString(): String {
		return value
	}

	fun toBoolean(): Boolean = this == ON
}
