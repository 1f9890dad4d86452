/*
 * Holds user data that Gson fills from the JSON names id, login, dnd_until and options. The
 * setters are private, so values come from deserialization or the defaults: empty strings, zero
 * and an empty map. dndExpiresAt exposes the raw dnd_until value, and equals, hashCode and
 * toString all use the same four values.
 */
package user.slice

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.user.NotificationStatus
import com.zentarix.sdk.network.data.v5.user.OptionControlled

class UserSlice : OptionControlled, NotificationStatus {

    @field:SerializedName(value = "id")
    var id: String = ""
        private set

    @field:SerializedName(value = "login")
    var login: String = ""
        private set

    @field:SerializedName(value = "dnd_until")
    private var dndUntil: Float = 0f

    @field:SerializedName(value = "options")
    override var options: Map<String, Any> = emptyMap()
        private set

    override val dndExpiresAt: Float
        get() = dndUntil

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserSlice) return false

        if (id != other.id) return false
        if (login != other.login) return false
        // Float.compareTo makes NaN equal to NaN and 0.0 differ from -0.0, which matches the
        // bit-based Float.hashCode used below.
        if (dndExpiresAt.compareTo(other.dndExpiresAt) != 0) return false
        if (options != other.options) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the four fields that equals compares, using a multiplier of 31, so equal
        // objects always produce equal hashes.
        var result = id.hashCode()
        result = 31 * result + login.hashCode()
        result = 31 * result + dndExpiresAt.hashCode()
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserSlice(id=$id, login=$login, dndExpiresAt=$dndExpiresAt, options=$options)"
    }
}
