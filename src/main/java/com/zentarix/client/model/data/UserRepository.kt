/*
 * Fetches the current user as raw JSON on the IO dispatcher, parses it into a UserSlice and
 * publishes it through a shared flow that replays the last value. The user property reads that
 * replay cache, so it is null until the first update has emitted.
 */
package com.zentarix.client.model.data

import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import user.slice.UserSlice

class UserRepository(
    private val api5ServiceProvider: () -> Api5Service,
) {
    companion object {
        /**
         * Field names sent as the projection argument of getRawUser.
         */
        private val USER_PROJECTION: Map<String, Int> = hashMapOf(
            "id" to 1,
            "login" to 1,
            "dnd_until" to 1,
            "options" to 1
        )
    }

    private val _userUpdates = MutableSharedFlow<UserSlice>(replay = 1)
    val userUpdates: SharedFlow<UserSlice> = _userUpdates.asSharedFlow()
    val user: UserSlice?
        get() = _userUpdates.replayCache.firstOrNull()

    suspend fun update() {
        withContext(Dispatchers.IO) {
            val call = api5ServiceProvider().getRawUser(projection = USER_PROJECTION)
            val strValue = call.executeAsync()
            val value = ZentarixNetworkSdk.defaultGson.fromJson(strValue, UserSlice::class.java)
            _userUpdates.emit(value)
        }
    }

    suspend fun updateAndGet(): UserSlice {
        update()
        // Throws IllegalStateException if the replay cache is still empty after the update.
        return checkNotNull(user) { "No user after update" }
    }
}
