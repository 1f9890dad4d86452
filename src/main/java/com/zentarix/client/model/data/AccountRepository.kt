package com.zentarix.client.model.data

/**
 * The account deletion of the signed-in user: the confirmation step hands over the password, the
 * process step deletes the account with it.
 */
interface AccountRepository {
    /** The password given at confirmation, kept until the deletion has gone through. */
    var deletionPassword: String?

    /** Deletes the account; a wrong password or a failed call throws its NetworkError. */
    suspend fun deleteAccount(password: String)
}
