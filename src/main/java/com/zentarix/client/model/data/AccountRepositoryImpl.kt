/*
 * Deletes the account through the users call of the current SDK's API v5 service, then clears the
 * saved password.
 */
package com.zentarix.client.model.data

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.PublicApi5NotInitializedError

/** Deletes the account through the API v5 users call of the SDK that is set up now. */
class AccountRepositoryImpl : AccountRepository {

    @Volatile
    override var deletionPassword: String? = null

    override suspend fun deleteAccount(password: String) {
        val service = getNetworkSdk().api5Service ?: throw PublicApi5NotInitializedError()
        service.deleteUser(password).executeAsync()
        // Reached only when executeAsync returns normally, so after a failed deletion the password
        // stays set.
        deletionPassword = null
    }
}
