/*
 * Builds a v4 User from a flat JSON object plus the nested services.rights,
 * default_service_settings and special_offers objects, filling a default wherever a field is
 * missing. Seconds-based times are converted to milliseconds for the model.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v5.auth.LoginType
import com.zentarix.sdk.network.utils.optBoolean
import com.zentarix.sdk.network.utils.optElement
import com.zentarix.sdk.network.utils.optFloat
import com.zentarix.sdk.network.utils.optInt
import com.zentarix.sdk.network.utils.optObject
import com.zentarix.sdk.network.utils.optString
import java.lang.reflect.Type
import java.util.Date

internal class V4UserDeserializer : JsonDeserializer<User> {

	override fun deserialize(
		json: JsonElement,
		typeOfT: Type,
		context: JsonDeserializationContext,
	): User {
		// rights is null when services or its rights object is absent; isActive, limit and option
		// then fall back to false, 0 and null.
		val rights =
			json.optElement("services")?.let { service ->
				service.optElement("rights")?.optObject()
			}
		// The payload stores event_clips.off, so eventClipsMode is its negation: absent settings
		// mean clips are on.
		val defaultServiceSettings = json.optElement("default_service_settings")?.let {
			it.optElement("event_clips")?.optBoolean("off")
		} ?: false
		val login = json.optString("login") ?: ""
		val isActive = rights?.optBoolean("active") ?: false
		val limit = rights?.optInt("limit") ?: 0
		val option = rights?.optString("option")
		val billVer = json.optInt("billver")
		// Scaled before truncation, so 1.5 seconds gives 1500 ms.
		val dndUntil = (json.optFloat("dnd_until") * 1000L).toLong()
		val specialOffers = json.optElement("special_offers")?.let { spOff ->
			spOff.optElement("event_clips")?.optObject()?.optBoolean("show_to_user")
		} ?: false
		val eventClipsOn = !defaultServiceSettings
		// business true wins over account_type; with neither present the type is "personal".
		val accountType =
			if (json.optBoolean("business", false)) "business" else json.optString(
				"account_type"
			) ?: "personal"
		val eventClipsAvailable = json.optBoolean("event_clips_available")
		val partnerId = json.optString("partner_id")
		// Truncated before scaling, so 1.5 seconds gives 1000 ms.
		val dateReg = json.optFloat("regtime").toLong() * 1000L
		val regTime = Date(dateReg)
		val loginTypeValue = json.optString("login_type") ?: "email"
		// Any value matching neither LoginType value ends as EMAIL.
		val loginType = when (loginTypeValue) {
			LoginType.EMAIL.value -> LoginType.EMAIL
			LoginType.PHONE.value -> LoginType.PHONE
			else -> LoginType.EMAIL
		}
		val userBilling = json.optBoolean("user_billing")

		val showEmailVerificationBanner =
			json.optBoolean("show_email_verification_banner", false)

		return User(
			login = login,
			isActive = isActive,
			limit = limit,
			option = option,
			billingVersion = billVer,
			showEventClipsSpecialOfferToUser = specialOffers,
			eventClipsMode = eventClipsOn,
			accountType = accountType,
			isEventClipsFeatureAvailable = eventClipsAvailable,
			partnerId = partnerId,
			registrationTime = regTime,
			loginType = loginType,
			userBilling = userBilling,
			showEmailVerificationBanner = showEmailVerificationBanner,
			dndUntilMillis = dndUntil
		)
	}
}
