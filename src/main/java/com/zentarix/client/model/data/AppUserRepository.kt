/*
 * Exposes the signed-in user from two API generations. The api4 user comes through async live data
 * with request and update calls. The api5 user comes as a latest value and as a flow. userOrNull
 * reads the current live data value.
 */
package com.zentarix.client.model.data

import account.UserState
import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.v4.User
import kotlinx.coroutines.flow.Flow
import user.slice.UserSlice

/**
 * The signed-in user: the api4 user with its state, and the api5 user slice.
 */
interface AppUserRepository {
    val appUserLiveData: AsyncLiveData<UserState>
    val api5User: UserSlice?
    val api5UserFlow: Flow<UserSlice>

    fun requestUserUpdate()

    fun updateUser(user: User)

    /** The last loaded user, null before the first load or after sign-out. */
    val userOrNull: User?
        get() = appUserLiveData.value.value?.user
}
