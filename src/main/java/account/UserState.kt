package account

import com.zentarix.sdk.network.data.v4.User

/** The loaded api4 user, as AppUserRepository holds it. */
data class UserState(val user: User)
