/*
 * Reads a grantee entry into GranteePermissions. The rights are kept as text, and the email is
 * used as the grantee name. A numeric uid is kept only when the entry has no invite.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.zentarix.sdk.network.data.v4.GranteePermissions
import com.zentarix.sdk.network.utils.optElement
import com.zentarix.sdk.network.utils.optString
import java.lang.reflect.Type

class GranteePermissionsDeserializer : JsonDeserializer<GranteePermissions> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GranteePermissions {

        // String interpolation never yields null: an absent rights element becomes the text
        // "null", and otherwise the element's string form is used.
        val rights: String = "${json.optElement("rights")}"

        val invite: String? = json.optString("invite")
        // When an invite is present, the uid is dropped, and a uid that is not a JSON primitive
        // also ends up null.
        val uid: Long? = if (null == invite)
            json.optElement("uid")?.let{ (it as? JsonPrimitive)?.asJsonPrimitive?.asLong }
        else
            null
        val email: String? = json.optString("email")

        return GranteePermissions(
            granteeName = email,
            granteeId = uid,
            permission = rights
        )
    }
}
